package com.lannerix.core;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs doSomething on one background thread in queue order, holding at most 10 pending tasks.
 */
public abstract class LinkedTaskThread<E> {
	// Filled under this object's lock and polled under the worker's, so the queue is thread-safe.
	private Queue<E> mQueue = new ConcurrentLinkedQueue<>();
	private WorkerLoop mWorker = null;

	/**
	 * Starts the worker lazily on the first task; returns false without queuing when 10 tasks are
	 * already waiting.
	 */
	public synchronized boolean addTask(E task) {
		if (mWorker == null) {
			mWorker = new WorkerLoop();
			new Thread(mWorker).start();
		}

		if (mQueue.size() < 10) {
			mQueue.offer(task);
			mWorker.notifyThread();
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
		if (null != mWorker) {
			synchronized (mWorker) {
				try {
					mWorker.running = false;
					mWorker.notifyAll();
					mWorker.wait(timeoutMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void clear() {
		mQueue.clear();
	}

	private class WorkerLoop implements Runnable {
		boolean running = true;
		boolean needWait = false;
		boolean notifiable = false;

		void notifyThread() {
			// notify only fires while the worker is parked in wait; otherwise it is still looping
			// and will poll the new task itself.
			synchronized (mWorker) {
				if (notifiable) {
					running = true;
					notifiable = false;
					mWorker.notify();
				}
			}

		}

		@Override
		public void run() {

			// The worker holds this monitor for its whole life except inside wait, so doSomething
			// runs while holding it.
			synchronized (mWorker) {
				while (running) {
					try {
						if (needWait) {
							notifiable = true;
							mWorker.wait();
							notifiable = false;
							
						}
						E task = mQueue.poll();

						if (task != null) {
							needWait = false;
							// A task that throws is only printed; the loop keeps going with the
							// next task.
							doSomething(task);
						} else {
							needWait = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Tells a waiting stopThread that the worker has ended.
				mWorker.notifyAll();
			}
		}
	}
}
