package tools;

import android.os.Handler;
import android.os.Looper;

/** Ticks on the main thread at a fixed interval, for a number of ticks or until stopped. */
public class TickTimer {
    public interface Callback {
        void onTick(TickTimer timer);
    }

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;
    private int maxTicks;
    private int tickCount;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            tickCount++;
            // The next tick is posted before the callback, so a callback that stops or restarts
            // the timer leaves at most one tick pending.
            if (maxTicks > 0 && tickCount >= maxTicks) {
                running = false;
            } else {
                handler.postDelayed(this, interval);
            }
            callback.onTick(TickTimer.this);
        }
    };

    public TickTimer(Callback callback) {
        this.callback = callback;
    }

    /** Ticks every intervalMs, ticks times at most. */
    public void start(int intervalMs, int ticks) {
        stop();
        interval = intervalMs;
        maxTicks = ticks;
        tickCount = 0;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void startRepeating(int intervalMs) {
        start(intervalMs, 0);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }
}
