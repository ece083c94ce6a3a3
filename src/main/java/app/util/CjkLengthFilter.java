/*
 * Limits text entered into an Android text field by display width rather than character count. CJK
 * ideographs, three emoji blocks, variation selectors and the zero-width joiner each count 2
 * units, and every other code point counts 1. filter starts from the width of the current text
 * minus the range being replaced. It then adds incoming code points one at a time and cuts the
 * input just before the first one that pushes the total past maxLength.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class CjkLengthFilter  implements InputFilter {

    /**
     * Width budget in the units above; it is read on every filter call, so changing it affects the
     * next edit.
     */
    public int maxLength;

    public CjkLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Steps by code point so a surrogate pair is counted once; for example "a中" gives 1 + 2 = 3.
     */
    public final int calcWidth(CharSequence s) {
        int width = 0;
        for (int i = 0; i < s.length(); ) {
            int codePoint = Character.codePointAt(s, i);
            int charCount = Character.charCount(codePoint);
            i += charCount;
            // This test must stay identical to the one in filter, or the measured existing text
            // and the counted new input would disagree.
            if (isCjk(codePoint) || isEmoji(codePoint) || isVariationOrJoiner(codePoint)) {
                width += 2;
            } else {
                width += 1;
            }
        }
        return width;
    }

    public final boolean isCjk(int cp) {
        // 常用汉字所在的Unicode区间
        return (cp >= 0x4E00 && cp <= 0x9FA5) // CJK 基本区
                || (cp >= 0x3400 && cp <= 0x4DBF) // CJK 扩展一
                || (cp >= 0x20000 && cp <= 0x2A6DF) // CJK 扩展二
                || (cp >= 0x2A700 && cp <= 0x2B73F) // CJK 扩展三
                || (cp >= 0x2B740 && cp <= 0x2B81F) // CJK 扩展四
                || (cp >= 0x2B820 && cp <= 0x2CEAF) // CJK 扩展五
                || (cp >= 0x2CEB0 && cp <= 0x2EBEF) // CJK 扩展六
                || (cp >= 0x30000 && cp <= 0x3134F);
    }

    public final boolean isVariationOrJoiner(int cp) {
        // 变体选择器和零宽度连接符等
        return (cp >= 0xFE00 && cp <= 0xFE0F) || (cp >= 0x200D && cp <= 0x200D);
    }

    public final boolean isEmoji(int cp) {
        return (cp >= 0x1F600 && cp <= 0x1F64F) || // Emoticons
                (cp >= 0x1F300 && cp <= 0x1F5FF) || // Symbols & Pictographs
                (cp >= 0x1F680 && cp <= 0x1F6FF);  // Transport & Map Symbols
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The replaced range dstart..dend leaves the text, so its width is not counted.
        int width = calcWidth(dest) - calcWidth(dest.subSequence(dstart, dend));
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; ) {
            int codePoint = Character.codePointAt(source, i);
            int charCount = Character.charCount(codePoint);
            sb.appendCodePoint(codePoint);
            i += charCount;
            if (isCjk(codePoint) || isEmoji(codePoint) || isVariationOrJoiner(codePoint)) {
                width += 2;
            } else {
                width += 1;
            }
            if (width > maxLength) {
                // Drops the code point that overflowed and keeps the ones before it. With
                // maxLength 4, dest "ab" (width 2) and source "中文", 中 brings the width to 4 and 文
                // to 6, so "中" is returned. If the first code point already overflows, the result
                // is empty and the input is rejected. The returned text is built from a plain
                // StringBuilder, so it carries no spans from source.
                return sb.subSequence(0, sb.length() - Character.charCount(codePoint));
            }
        }
        // Null tells the framework to accept source unchanged.
        return null;
    }
}
