package com.melnodex.games.aiword;

import java.io.File;

/**
 * Files of played and pre-downloaded audio, one per URL, in one folder. A URL whose file is
 * complete plays from the file.
 */
public class PlayCache {
    private final File dir;

    public PlayCache(File parent) {
        dir = new File(parent, "play-cache");
        dir.mkdirs();
    }

    public File getCacheFile(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public String getPlayUrl(String url) {
        File file = getCacheFile(url);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : url;
    }

    public void clearCache() {
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }
}
