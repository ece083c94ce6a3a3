package app.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Observers registered by type; posted actions and tasks run on the main thread, an action once
 * for each observer of its type. Also the background work units: a task's run() calls its
 * doWork() on whatever thread runs it (HttpRequest runs on a WorkerPool NET worker).
 */
public class ObserverCenter {
    private static final ObserverCenter INSTANCE = new ObserverCenter();
    private final Map<ObserverType, List<Object>> observers = new EnumMap<>(ObserverType.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ObserverCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ObserverType type, Object observer) {
        List<Object> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregister(ObserverType type, Object observer) {
        List<Object> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public <L> void post(final ObserverType type, final Action<L> action) {
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                List<Object> list;
                synchronized (ObserverCenter.this) {
                    list = observers.containsKey(type) ? new ArrayList<>(observers.get(type)) : new ArrayList<>();
                }
                for (Object observer : list) {
                    action.observer = (L) observer;
                    action.run();
                }
            }
        });
    }

    public void postTask(ObserverTask task) {
        handler.post(task);
    }

    /** Work done for each observer; observer is the one it runs for. */
    public abstract static class Action<L> {
        public L observer;

        public abstract void run();
    }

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
