/*
 * Disk cache limit that accepts a cache state while its total size stays at or below a fixed
 * positive maximum.
 */
package app.cache3;

import java.io.File;

public class SizeLimitedPolicy extends LimitedDiskPolicy {
    public final long maxSize;

    public SizeLimitedPolicy(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive number!");
        }
        this.maxSize = maxSize;
    }

    @Override
    public boolean isWithinLimit(File file, long totalSize, int fileCount) {
        // The bound is inclusive and ignores the file and count: size equal to maxSize passes, one
        // more fails.
        return totalSize<= maxSize;
    }
}
