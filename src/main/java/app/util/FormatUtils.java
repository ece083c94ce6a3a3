/*
 * Formats numbers, prices, counts, durations and dates as display text, and compares strings with
 * nulls and empties ordered first. It also colors part of a string with a span, and maps a level
 * number to a background drawable or a name from resources. The date helpers parse with
 * SimpleDateFormat in the default locale. On parse failure they fall back to a default value
 * instead of throwing.
 */
package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.melnodex.games.aiword.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * This is the value isNullOrEmpty tests against.
     */
    public static final String EMPTY = "";

    public static int compareChar(char c1, char c2) {
        return 0;
    }

    /**
     * Orders null before non-null and empty before non-empty, and returns 0 for equal strings. Any
     * other pair is passed to compareContents.
     */
    public static int compareStrings(String s1, String s2) {
        if ((s1 == null) && (s2 == null)) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        }
        if (s1.equals(s2)) {
            return 0;
        } else if (s1.length() == 0) {
            return -1;
        } else if (s2.length() == 0) {
            return 1;
        } else {
            return compareContents(s1, s2);
        }
    }

    /**
     * Scans up to the shorter length and returns the first nonzero compareChar result. If none is
     * found, it returns the length difference, so "ab" against "abcd" gives 2 - 4 = -2.
     */
    public static int compareContents(String s1, String s2) {
        int minLength = Math.min(s1.length(), s2.length());
        int compareResult = 0;
        for (int i = 0; i < minLength; i++) {
            compareResult = compareChar(s1.charAt(i), s2.charAt(i));
            if (compareResult != 0) {
                break;
            }
        }
        if (compareResult == 0) {
            return s1.length() - s2.length();
        } else {
            return compareResult;
        }
    }

    /**
     * 格式化显示价格, 分为单位.
     *
     * @param priceInCents 价格(分)
     * @return 格式化后的价格文本
     */
    public static String formatPrice(int priceInCents) {
        // "#.##" drops trailing zeros and keeps at most two decimals. For example, 1250 becomes
        // "12.5", 100 becomes "1" and 1999 becomes "19.99". The decimal separator follows the
        // default locale.
        return new DecimalFormat("#.##").format((double) priceInCents / 100.0);
    }

    public static String formatFloat(float number) {
        // This uses the same pattern as formatPrice, so 3.14159f becomes "3.14" and 2.0f becomes
        // "2".
        return new DecimalFormat("#.##").format(number);
    }

    public static boolean isLetter(char c) {
        // Matches ASCII letters only, so accented or CJK characters return false. Because && binds
        // tighter than ||, the expression reads as two range checks.
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
    }

    public static String truncate(String text) {
        // Keeps at most the first 10 chars. text must not be null.
        if (text.length() <= 10) {
            return text;
        }
        return text.substring(0, 10);
    }

    public static String formatDate(String text) {
        // Reformats a "yyyy-MM-dd hh:mm:ss" string to "yyyy.MM.dd". If parsing fails, it returns
        // the first 10 chars of the input, which for that input shape is the dash-separated date
        // part.
        DateFormat parser = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",
                Locale.getDefault());
        Date date;
        try {
            date = parser.parse(text);
            DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd",
                    Locale.getDefault());
            return formatter.format(date);
        } catch (Exception e) {
            return truncate(text);
        }
    }

    /**
     * Returns whole days elapsed since the given "yyyy-MM-dd" date, which is parsed as local
     * midnight. Null, empty or unparseable input returns 0.
     */
    public static int daysSince(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        Date past;
        try {
            past = sdf.parse(date);
        } catch (Exception e) {
            return 0;
        }
        Date now = new Date();
        long schedule = now.getTime() - past.getTime();
        // Divides by 86,400,000 ms per day and truncates, so 36 hours elapsed gives 1. A future
        // date gives 0 or a negative number.
        return (int) (schedule / (24L * 60L * 60L * 1000L));
    }

    public static SpannableString colorSpan(String source, int color,
                                            String toReplace) {
        // Colors only the first occurrence of toReplace, which must occur in source.
        // INCLUSIVE_INCLUSIVE makes text inserted at either edge of the span take the color too.
        SpannableString one = new SpannableString(source);
        int pos = source.indexOf(toReplace);
        one.setSpan(new ForegroundColorSpan(color), pos,
                pos + toReplace.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return one;
    }

    /**
     * Works like colorSpan, but the caller chooses the span flags.
     */
    public static SpannableString colorSpanWithFlags(String source, int color,
                                                     String toReplace, int flags) {
        SpannableString one = new SpannableString(source);
        int pos = source.indexOf(toReplace);
        one.setSpan(new ForegroundColorSpan(color), pos,
                pos + toReplace.length(), flags);
        return one;
    }

    public static String lastPathSegment(String url) {
        // Returns the text after the last '/'. If there is no slash, lastIndexOf gives -1 and the
        // +1 makes this the whole string. "a/b/c.png" gives "c.png", and a trailing slash gives
        // "".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Buckets are 0, 1–5, 6–10 and 11–15. Every other value, negatives included, falls through to
     * bg_level4.
     */
    public static int levelBackground(int level) {
        if (level == 0) {
            return R.drawable.bg_level0;
        } else if (level >= 1 && level <= 5) {
            return R.drawable.bg_level1;
        } else if (level >= 6 && level <= 10) {
            return R.drawable.bg_level2;
        } else if (level >= 11 && level <= 15) {
            return R.drawable.bg_level3;
        }
        return R.drawable.bg_level4;
    }

    public static String levelName(Context context, int level) {
        // A level past the end of the level_names array clamps to its last entry. level must not
        // be negative.
        String[] levels = context.getResources().getStringArray(R.array.level_names);
        if (level < levels.length) {
            return levels[level];
        }
        return levels[levels.length - 1];
    }

    /**
     * Describes how long ago a "yyyy-MM-dd HH:mm:ss" time was, in the largest fitting unit,
     * counting a month as 30 days and a year as 365. For example, 90 minutes is 5,400,000 ms,
     * which is at least an hour, so the result is "1小时前". Forty-five days gives "1月前".
     */
    public static String timeAgo(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date past = format.parse(date);
            Date now = new Date();
            long daysLong = 24L * 60L * 60L * 1000L;
            long monthsLong = daysLong * 30;
            long yearsLong = daysLong * 365;
            long schedule = now.getTime() - past.getTime();
            // Under a minute, a future time (negative schedule) and, through the catch, an
            // unparseable string all return the "刚刚" text.
            if (schedule < (1000L * 60L)) {
                return "刚刚";
            } else if (schedule < (1000L * 60L * 60L)) {
                return (((schedule / 1000L) / 60L)) + "分钟前";
            } else if (schedule < daysLong) {
                return ((((schedule / 1000L) / 60L) / 60L)) + "小时前";
            } else if (schedule < monthsLong) {
                return ((((schedule / 1000L) / 60L) / 60L) / 24L) + "天前";
            } else if (schedule < yearsLong) {
                return ((((schedule / 1000L) / 60L) / 60L) / 24L / 30L) + "月前";
            } else {
                return ((((schedule / 1000L) / 60L) / 60L) / 24L / 365L) + "年前";
            }
        } catch (Exception e) {
            return "刚刚";
        }
    }

    public static boolean isNullOrEmpty(String text) {
        // Whitespace-only text counts as non-empty.
        return text == null || EMPTY.equals(text);
    }

    /** A play count for display: 9999 stays "9999", 12345 becomes "1.2万", 1.5e8 "1.5亿". */
    public static String formatCount(long count) {
        // Rounding happens after the threshold test, so 99,999,999 gives 9999.9999, which prints
        // as "10000.0万". Negative counts are below 10000 and print as plain numbers. Locale.US
        // keeps '.' as the decimal point.
        if (count < 10000L) {
            return String.valueOf(count);
        }
        if (count < 100000000L) {
            return String.format(java.util.Locale.US, "%.1f万", count / 10000.0);
        }
        return String.format(java.util.Locale.US, "%.1f亿", count / 100000000.0);
    }

    /** A duration in ms as mm:ss, e.g. 75000 gives "01:15". */
    public static String formatDurationMmSs(int ms) {
        // Negative input clamps to 0, and leftover milliseconds are dropped. Minutes do not roll
        // over into hours, so 3,723,000 ms gives "62:03".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
