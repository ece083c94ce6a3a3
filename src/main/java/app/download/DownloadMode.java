/*
 * Treats download modes as bit flags: Cache is 1, Download is 2 and CAndD is 3, which is both
 * bits. The methods convert between an int, a set of modes and single flag tests.
 */
package app.download;

import java.util.EnumSet;
import java.util.Set;

public enum DownloadMode {
    Cache(1), //缓存模式
    Download(2), //下载模式
    CAndD(3); // Cache + Download

    private int _value;

    DownloadMode(int value) {
        _value = value;
    }

    /**
     * Any value other than 1, 2 or 3, including 0, falls back to Download.
     */
    public static DownloadMode getIns(int flags) {
        if (flags == 1) {
            return Cache;
        } else if (flags == 2) {
            return Download;
        } else if (flags == 3) {
            return CAndD;
        } else {
            return Download;
        }
    }

    /**
     * ORs the members' values, so {Cache, Download} gives 3, which is CAndD; an empty set gives 0
     * and so Download.
     */
    public static DownloadMode getIns(Set<DownloadMode> modeSet) {
        int flags = 0;
        for (DownloadMode mode : modeSet) {
            flags = mode.getValue() | flags;
        }
        return getIns(flags);
    }

    public boolean contains(DownloadMode mode) {
        boolean isSet = false;
        int flag = mode.getValue();
        // A mode contains another when all of the other's bits are set: CAndD (3) contains Cache
        // (1) and Download (2), but Cache does not contain CAndD.
        isSet = (_value & flag) == flag;
        return isSet;
    }

    public EnumSet<DownloadMode> getFlags() {
        EnumSet<DownloadMode> results = EnumSet.noneOf(DownloadMode.class);
        boolean isSet = false;
        int flag = 0;
        // CAndD yields all three modes, since 3 covers the bits of 1, 2 and 3.
        for (DownloadMode mode : values()) {
            flag = mode.getValue();
            isSet = (_value & flag) == flag;
            if (isSet) {
                results.add(mode);
            }
        }

        return results;
    }

    public int getValue() {
        return _value;
    }
}
