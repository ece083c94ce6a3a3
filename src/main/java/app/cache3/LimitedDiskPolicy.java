package app.cache3;

import java.io.File;

/** A limit on a cache folder: whether it is kept with a file at the given total size and count. */
public abstract class LimitedDiskPolicy {
    public abstract boolean isWithinLimit(File file, long totalSize, int fileCount);
}
