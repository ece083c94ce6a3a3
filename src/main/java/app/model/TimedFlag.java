/*
 * Pairs a boolean enabled flag with a long timestamp, both public and mutable.
 */
package app.model;

public class TimedFlag {
    public long timestamp;
    public boolean enabled;

    public TimedFlag(long timestamp, boolean enabled) {
        this.timestamp = timestamp;
        this.enabled = enabled;
    }
}
