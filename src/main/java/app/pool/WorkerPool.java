/*
 * Runs tasks on reusable threads. obtainWorker pops a parked Worker off the static pool array,
 * which is used as a stack with availableCount as its top, while holding the array's lock; if none
 * is parked it makes a new Worker. dispatch stores the task and either starts the thread or wakes
 * it. After each task the worker pushes itself back if there is room and waits; if the array is
 * full or the wait is interrupted, its run loop ends.
 */
package app.pool;

import android.os.Process;

public final class WorkerPool
{
	public static enum Priority
	{
		NORMAL, NET, IMMEDIATELY;
	}

	static public volatile int availableCount = 0;

	static public final int POOL_SIZE = 5;

	// Create workers lazily
	static public Worker pool[] = new Worker[POOL_SIZE];

	static public int getAvailableCount()
	{
		return availableCount;
	}

	static public int incrementAvailableCount()
	{
		return ++availableCount;
	}

	static public Worker[] getPool()
	{
		return pool;
	}

	static public Worker obtainWorker()
	{
		// Unlocked fast path. The count is checked again under the lock, because another thread
		// may take the last parked worker between the two checks.
		if (availableCount == 0)
		{
			return new Worker();
		}

		synchronized (pool)
		{
			if (availableCount == 0)
			{
				return new Worker();
			}

			availableCount--;
			Worker wProxy = pool[availableCount];
			pool[availableCount] = null;
			return wProxy;
		}
	}

	public static void execute(final Priority type, final Runnable r)
	{
		final Worker w = obtainWorker();

		w.dispatch(r, Process.THREAD_PRIORITY_DEFAULT);
	}

	public static final class Worker extends Thread
	{
		public volatile boolean started = false;
		public volatile Runnable task;
		public volatile int priority;

		public void dispatch(final Runnable r, final int priority)
		{

			this.task = r;
			this.priority = priority;

			if (started == false)
			{
				start();
				started = true;
			} else
			{
				synchronized (this)
				{
					notify();
				}
			}
		}

		@Override
		public void run()
		{

			while (true)
			{
				Process.setThreadPriority(priority);

				task.run();
				task = null;

				// mark as free
				if (getAvailableCount() < POOL_SIZE)
				{
					// The worker's own monitor is held from the push until wait releases it. A
					// dispatch that pops this worker in the meantime blocks on its notify until
					// the worker is really waiting, so the wake-up is not lost.
					synchronized (this)
					{
						synchronized (WorkerPool.getPool())
						{
							if (getAvailableCount() < POOL_SIZE)
							{
								// The pre-increment gives the free slot. For example, a count of 2
								// becomes 3, and the worker goes into index 2.
								getPool()[incrementAvailableCount() - 1] = this;
							} else
							{
								break;
							}
						}

						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
							break;
						}

					}
				} else
				{
					break;
				}
			}
			started = false;
		}
	}
}
