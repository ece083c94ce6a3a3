package timer;

import tools.TickTimer;

/** Calls its listener on the main thread every interval until stopped: a repeating TickTimer. */
public class CountdownTimer {
    public interface PlayTimerListener {
        void onTick();
    }

    private final TickTimer timer;

    public CountdownTimer(PlayTimerListener listener) {
        timer = new TickTimer(t -> listener.onTick());
    }

    public void start(long intervalMs) {
        timer.startRepeating((int) intervalMs);
    }

    public void stop() {
        timer.stop();
    }
}
