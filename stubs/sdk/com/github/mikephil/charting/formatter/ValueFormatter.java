// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Turns an axis or point value into its label; subclasses override getFormattedValue. */
public class ValueFormatter {
    private static final DecimalFormat DECIMALS = new DecimalFormat("0.##");

    /** Default: whole numbers without decimals, others with up to two. */
    public String getFormattedValue(float value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15f) {
            return Long.toString((long) value);
        }
        synchronized (DECIMALS) {
            return DECIMALS.format(value);
        }
    }
}
