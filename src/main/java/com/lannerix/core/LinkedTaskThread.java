package com.lannerix.core;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs doSomething on one background thread in queue order, holding at most 10 pending tasks.
 */
public abstract class LinkedTaskThread<E> {
	// Filled under this object's lock and polled under the worker's, so the queue is thread-safe.
	private Queue<E> mQueue = new ConcurrentLinkedQueue<>();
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

	/**
	 * Ends the worker once it is idle: clears its run flag, wakes it, and waits up to timeoutMillis
	 * for it to finish.
	 */
	protected void stopThread(Long timeoutMillis) {
		if (null != mMainThread) {
			synchronized (mMainThread) {
				try {
					mMainThread.run = false;
					mMainThread.notifyAll();
					mMainThread.wait(timeoutMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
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
				// Tells a waiting stopThread that the worker has ended.
				mMainThread.notifyAll();
			}
		}
	}
}
