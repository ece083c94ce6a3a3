/*
 * Reads and writes app settings and progress markers in one SharedPreferences file named "config".
 * The generic save methods use commit, which writes synchronously and returns whether it
 * succeeded. The named setters use apply, which queues the write and returns nothing. Getters read
 * the same file with a per-key default. Some values are stored as JSON strings and parsed back on
 * read.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.ui.model.ReviewIndex;
import com.melnodex.games.aiword.ui.model.TestHanziResult;

import java.util.Date;

public class Prefs {
    /**
     * Looked up on every call instead of cached; MODE_MULTI_PROCESS asks the platform to recheck
     * the file for changes made by other processes.
     */
    public static SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(
                "config",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    /**
     * Returns commit's result: true once the value is written, false if the write failed.
     */
    public static boolean saveString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getString(String key, String defaultValue) {
        String res = getPrefs().getString(key, defaultValue);
        return res;
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static boolean saveInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getIntValue(String key, int defaultValue) {
        int res = getPrefs().getInt(key, defaultValue);
        return res;
    }

    public static boolean saveLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLongValue(String key, long defaultValue) {
        long res = getPrefs().getLong(key, defaultValue);
        return res;
    }

    public static boolean saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean removeKey(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean getBooleanValue(String key, boolean defaultValue) {
        boolean res = getPrefs().getBoolean(key, defaultValue);
        return res;
    }

    private static final String KEY_IS_REQUEST_PERMISSON = "is_request_permisson";

    public static boolean isRequestPermission() {
        return getBooleanValue(KEY_IS_REQUEST_PERMISSON, false);
    }

    /**
     * A one-way flag: it is only ever set to true, and no method here clears it.
     */
    public static void markRequestPermission() {
        getEditor().putBoolean(KEY_IS_REQUEST_PERMISSON, true)
                .apply();
    }


    private static final String KEY_CUR_ACTIVITY = "cur_activity_key";

    /**
     * Any string is stored; getCurActivity returns an empty string when nothing was stored.
     */
    public static void setCurActivity(String act) {
        getEditor().putString(KEY_CUR_ACTIVITY, act)
                .apply();
    }

    public static String getCurActivity() {
        return getString(KEY_CUR_ACTIVITY, "");
    }

    private static final String KEY_CUR_MAIN_PAGE = "cur_main_page";
    private static final String KEY_CUR_MAIN_PAGE2 = "cur_main_page2";

    /**
     * Returns a one-shot page first. If cur_main_page holds 0 or more, that value is removed and
     * returned plus one; for example, a stored 2 gives 3, once. Later calls fall back to
     * cur_main_page2, or to -1 when that was never set.
     */
    public static int getCurMainPage() {
        SharedPreferences prefs = getPrefs();
        int page = prefs.getInt(KEY_CUR_MAIN_PAGE, -1);
        if (page >= 0) {
            // The removal is queued with apply, so the one-shot value is used up on this read
            // whatever the caller does with it.
            getEditor().remove(KEY_CUR_MAIN_PAGE).apply();
            return page + 1;
        }
        return prefs.getInt(KEY_CUR_MAIN_PAGE2, -1);
    }


    public static void setCurMainPage2(int page) {
        getEditor().putInt(KEY_CUR_MAIN_PAGE2, page)
                .apply();
    }

    private static final String HINT_FIND_ZI_KEY = "hint_find_zi_key";

    public static boolean isHintFindZi() {
        return getBooleanValue(HINT_FIND_ZI_KEY, false);
    }

    public static void markHintFindZi() {
        getPrefs().edit().putBoolean(HINT_FIND_ZI_KEY, true).apply();
    }

    /**
     * Returns 0 when no time has been saved.
     */
    public static long getLastShowReviewTime() {
        return getLongValue(LAST_SHOW_REVIEW_TIME_KEY, 0);
    }

    private static final String LAST_SHOW_REVIEW_TIME_KEY = "last_show_review_time_key";

    public static void setLastShowReviewTime(long lastTime) {
        getPrefs().edit().putLong(LAST_SHOW_REVIEW_TIME_KEY, lastTime).apply();
    }


    private static final String IS_LOCK = "isLock";

    public static boolean isLock() {
        return getBooleanValue(IS_LOCK, false);
    }

    public static void setLock(boolean isLock) {
        getEditor().putBoolean(IS_LOCK, isLock)
                .apply();
    }

    private static final String BOOK_AUTO_PLAY = "book_auto_play_key";

    public static boolean isBookAutoPlay() {
        return getBooleanValue(BOOK_AUTO_PLAY, false);
    }

    public static void setBookAutoPlay(boolean autoplay) {
        getPrefs().edit().putBoolean(BOOK_AUTO_PLAY, autoplay).apply();
    }

    private static final String RECORD_AUTO_PLAY = "record_auto_play_key";

    public static boolean isRecordAutoPlay() {
        // Defaults to true, unlike book auto-play, which defaults to false.
        return getBooleanValue(RECORD_AUTO_PLAY, true);
    }

    public static void setRecordAutoPlay(boolean autoplay) {
        getPrefs().edit().putBoolean(RECORD_AUTO_PLAY, autoplay).apply();
    }

    private static final String REVIEW_INDEX_KEY = "review_index_key";

    /**
     * Returns the saved index only when DateUtil.isSameDay finds it was saved on the same day as
     * now. An index from an earlier day, or none at all, gives null.
     */
    public static ReviewIndex getReviewIndex() {
        String res = getString(REVIEW_INDEX_KEY);
        if (res != null && res.length() > 0) {
            ReviewIndex ri = JsonParser.parseObject(res, ReviewIndex.class);
            Date savedDate = new Date(ri.saveTime);
            Date now = new Date();
            if (DateUtil.isSameDay(savedDate, now)) {
                return ri;
            }
        }
        return null;
    }

    public static void saveReviewIndex(ReviewIndex ri) {
        // Stamps the save time on the passed object itself, so the caller's instance changes too,
        // before it is serialised to JSON and written with a synchronous commit.
        ri.saveTime = System.currentTimeMillis();
        saveString(REVIEW_INDEX_KEY, JSON.toJSONString(ri));
    }

    private static final String SAVE_TEST_HANZI_RESULT = "save_test_hanzi_reuslt";

    public static TestHanziResult getTestHanziResult() {
        String value = getPrefs().getString(SAVE_TEST_HANZI_RESULT, null);
        // A missing key and an empty string both give null without any parsing.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return JsonParser.parseObject(value, TestHanziResult.class);
    }

    public static void saveTestHanziResult(TestHanziResult reuslt) {
        getEditor().putString(SAVE_TEST_HANZI_RESULT, JSON.toJSONString(reuslt))
                .apply();
    }

    private static final String TIME_LIMIT_KEY = "time_limit_key";

    public static int getTimeLimit() {
        // Defaults to 3 when unset; the setter calls the value minutes.
        return getIntValue(TIME_LIMIT_KEY, 3);
    }

    public static void setTimeLimit(int minute) {
        getEditor().putInt(TIME_LIMIT_KEY, minute)
                .apply();
    }

    private static final String IS_ADMIT_PRIVACY_POLICY = "is_admit_privacy_policy";

    public static boolean isAdmitPrivacyPolicy() {
        return getBooleanValue(IS_ADMIT_PRIVACY_POLICY, false);
    }

    /**
     * Sets the flag to true only; nothing here sets it back.
     */
    public static void setAdmitPrivacyPolicy() {
        getEditor().putBoolean(IS_ADMIT_PRIVACY_POLICY, true)
                .apply();
    }

    private static final String GOTO_PINGJIA_KEY = "goto_pingjia_key";

    public static boolean isGotoPingjia() {
        return getBooleanValue(GOTO_PINGJIA_KEY, false);
    }

    public static void setGotoPingjia() {
        getEditor().putBoolean(GOTO_PINGJIA_KEY, true)
                .apply();
    }


    private static final String HINT_READ_UNKNOWN_KEY = "is_hint_read_unknown_key";

    public static boolean isHintReadUnknown() {
        return getBooleanValue(HINT_READ_UNKNOWN_KEY, false);
    }

    /**
     * Unlike the mark-style setters, these accept false and so can turn the hint flag back off.
     */
    public static void setHintReadUnknown(boolean showHint) {
        getPrefs().edit().putBoolean(HINT_READ_UNKNOWN_KEY, showHint).apply();
    }


    private static final String HINT_RECORD_UNKNOWN_KEY = "is_hint_record_unknown_key";

    public static boolean isHintRecordUnknown() {
        return getBooleanValue(HINT_RECORD_UNKNOWN_KEY, false);
    }

    public static void setHintRecordUnknown(boolean showHint) {
        getPrefs().edit().putBoolean(HINT_RECORD_UNKNOWN_KEY, showHint).apply();
    }


    private static final String UNLOGIN_FREE_COUNT_KEY = "unlogin_free_count_key";

    public static int getUnloginFreeCount() {
        return getIntValue(UNLOGIN_FREE_COUNT_KEY, 0);
    }

    /**
     * Reads the current count, 0 if absent, and writes one more with apply; for example, 2 becomes
     * 3.
     */
    public static void incrementUnloginFreeCount() {
        int count = getUnloginFreeCount();
        count++;
        getPrefs().edit().putInt(UNLOGIN_FREE_COUNT_KEY, count).apply();
    }

}
