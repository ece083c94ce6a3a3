/*
 * Disk cache limit that accepts a cache state while its file count is at most a fixed positive
 * maximum, set once at construction.
 */
package app.cache3;

import java.io.File;

public class CountLimitedPolicy extends LimitedDiskPolicy {
    public final int maxCount;

    public CountLimitedPolicy(int maxCount) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("Max count must be positive number!");
        }
        this.maxCount = maxCount;
    }

    @Override
    public boolean isWithinLimit(File file, long fileSize, int fileCount) {
        // The bound is inclusive and ignores file and size: with maxCount 3, a count of 3 passes
        // and 4 fails.
        return fileCount <= maxCount;
    }
}
