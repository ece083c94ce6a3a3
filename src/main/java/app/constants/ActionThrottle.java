package app.constants;

import java.util.HashMap;
import java.util.Map;

/** Lets an action under a key through at most once within an interval. */
public class ActionThrottle {
    private static final Map<String, Long> lastTimes = new HashMap<>();

    /** True, and the time noted, when the last allowed call under key was intervalMs or more ago. */
    public static synchronized boolean allowWithinInterval(String key, long intervalMs) {
        long now = android.os.SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastTimes.put(key, now);
        return true;
    }
}
