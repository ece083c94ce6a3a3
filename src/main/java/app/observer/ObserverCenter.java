package app.observer;

/**
 * Background work units: a task's run() calls its doWork() on whatever thread runs it
 * (HttpRequest runs on a WorkerPool NET worker).
 */
public class ObserverCenter {

    /** A Runnable whose work is done in doWork(). */
    public abstract static class ObserverTask implements Runnable {
        @Override
        public void run() {
            doWork();
        }

        public void doWork() {
        }
    }
}
