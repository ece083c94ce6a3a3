/*
 * Pairs an int count with a long timestamp, both public and mutable.
 */
package app.model;

public class TimedCount {

    public TimedCount(long ts, int count) {
        this.timestamp = ts;
        this.count = count;
    }

    public long timestamp;
    public int count;

}
