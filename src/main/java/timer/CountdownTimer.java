package timer;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener on the main thread every interval until stopped. */
public class CountdownTimer {
    public interface PlayTimerListener {
        void onTick();
    }

    private final PlayTimerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, interval);
            listener.onTick();
        }
    };

    public CountdownTimer(PlayTimerListener listener) {
        this.listener = listener;
    }

    public void start(long intervalMs) {
        stop();
        interval = intervalMs;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
