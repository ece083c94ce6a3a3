/*
 * Exercises library pieces directly under Robolectric: the byte cache's size-bounded eviction, the
 * device id read from the secure settings, the clearing of the video cache directory, and Chinese
 * script conversion that depends on the default locale. Tests that change global state, such as
 * the cache's static size counters or the default locale, save it first and restore it in a
 * finally block so later tests see the original values.
 */
package com.melnodex.games.aiword;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import app.cachestore.MemoryCache;
import app.obtarex.ObtaRexManager;
import app.sdk.AppSdk;
import app.storage.StoragePaths;
import app.text.ChineseUtils;
import app.util.Prefs;

/** Library-style parts of the first commit that nothing in the app calls yet: their own calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void theMemoryCacheDropsItsOldestEntriesToStayUnderItsLimit() {
        MemoryCache cache = new MemoryCache();
        // maxSize and currentSize are static and shared by every cache, so the limit is saved for
        // the finally block and the running total is zeroed; a total left over from another test
        // would change when eviction starts.
        long limit = MemoryCache.maxSize;
        MemoryCache.currentSize = 0;
        MemoryCache.maxSize = 10;
        try {
            // Three 4-byte entries under a 10-byte limit: after a and b the total is 8, adding c
            // would reach 12, so the assertions expect a, the oldest, to be gone, c to be present
            // and the total back at 8.
            cache.put("a", new byte[4]);
            cache.put("b", new byte[4]);
            cache.put("c", new byte[4]);
            assertNull(cache.get("a"));
            assertArrayEquals(new byte[4], cache.get("c"));
            assertEquals(8, MemoryCache.currentSize);
        } finally {
            MemoryCache.maxSize = limit;
        }
    }

    @Test
    public void theDeviceIdIsTheSecureAndroidId() throws Exception {
        // The server is running and consent is given, and the secure setting is written before
        // initComponents runs; the assertion then expects AppSdk.ANDROID_ID to hold exactly that
        // value.
        TestServer.start();
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c3a9e71b04d6a");
        Prefs.setAdmitPrivacyPolicy();
        App.getInstance().initComponents();
        assertEquals("5f2c3a9e71b04d6a", AppSdk.ANDROID_ID);
    }

    @Test
    public void clearingTheVideoCacheMovesItsFilesAside() throws Exception {
        File dir = new File(StoragePaths.getDir(StoragePaths.DIR_OBTAREX));
        dir.mkdirs();
        // One .mp4 and one .cat file are created in the same directory; clearCache must leave
        // neither of them in place.
        File finished = new File(dir, "201-0.mp4");
        File unfinished = new File(dir, "202-0.cat");
        assertTrue(finished.createNewFile() && unfinished.createNewFile());
        new ObtaRexManager().clearCache();
        assertFalse(finished.exists() || unfinished.exists());
    }

    @Test
    public void textTurnsTraditionalOnlyInATaiwanLocale() {
        Locale locale = Locale.getDefault();
        try {
            // Under the simplified locale the text must come back unchanged; only under the
            // traditional locale is it converted, and toSimplified is checked under that same
            // locale.
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("汉字", ChineseUtils.toTraditional("汉字"));
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("漢字", ChineseUtils.toTraditional("汉字"));
            assertEquals("汉字", ChineseUtils.toSimplified("漢字"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
