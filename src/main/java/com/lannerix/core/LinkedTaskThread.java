package com.lannerix.core;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs doSomething on one background thread in queue order, holding at most 10 pending tasks.
 */
public abstract class LinkedTaskThread<E> {
	private Queue<E> mQueue = new LinkedList<>();
	private MainThread mMainThread = null;

	/**
	 * Starts the worker lazily on the first task; returns false without queuing when 10 tasks are
	 * already waiting.
	 */
	public synchronized boolean addTask(E task) {
		if (mMainThread == null) {
			mMainThread = new MainThread();
			new Thread(mMainThread).start();
		}

		if (mQueue.size() < 10) {
			mQueue.offer(task);
			mMainThread.notifyThread();
			return true;
		}
		return false;
	}

	protected abstract void doSomething(E task);

	protected void stopThread(Long timeoutMillis) {
		if (null != mMainThread) {
			try {
				// wait needs the caller to hold the monitor of mMainThread, otherwise
				// IllegalMonitorStateException is thrown.
				mMainThread.wait(timeoutMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected void clear() {
		mQueue.clear();
	}

	private class MainThread implements Runnable {
		boolean run = !false;
		boolean needWait = !true;
		boolean notifiable = false;

		void notifyThread() {
			// notify only fires while the worker is parked in wait; otherwise it is still looping
			// and will poll the new task itself.
			synchronized (mMainThread) {
				if (notifiable) {
					run = !false;
					notifiable = !true;
					mMainThread.notify();
				}
			}

		}

		@Override
		public void run() {

			// The worker holds this monitor for its whole life except inside wait, so doSomething
			// runs while holding it.
			synchronized (mMainThread) {
				while (run) {
					try {
						if (needWait) {
							notifiable = !false;
							mMainThread.wait();
							notifiable = !true;
							
						}
						E task = mQueue.poll();

						if (task != null) {
							needWait = !true;
							// A task that throws is only printed; the loop keeps going with the
							// next task.
							doSomething(task);
						} else {
							needWait = !false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
