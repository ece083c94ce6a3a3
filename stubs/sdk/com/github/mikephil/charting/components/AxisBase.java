// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Settings shared by the X and Y axes: lines to draw, label count and format, fixed range, step. */
public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter();

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float[] gridDash; // line length, space length, phase (dp); null = solid
    private int gridColor = 0xFFD0D0D0;
    private int axisLineColor = 0xFF909090;
    private int labelCount = 6;
    private float granularity = 1f;
    private boolean granularityEnabled = false;
    private ValueFormatter valueFormatter;
    private boolean minCustom, maxCustom;
    private float axisMinimum, axisMaximum;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    /** Grid lines become dashed: lineLength on, spaceLength off, starting at phase (all dp). */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[] {lineLength, spaceLength, phase};
    }

    /** The dash effect for grid lines at this screen density, or null for solid lines. */
    public DashPathEffect getGridDashPathEffect(float density) {
        if (gridDash == null) return null;
        return new DashPathEffect(new float[] {gridDash[0] * density, gridDash[1] * density}, gridDash[2] * density);
    }

    public int getGridColor() { return gridColor; }
    public int getAxisLineColor() { return axisLineColor; }

    /** How many labels the axis aims for (kept between 2 and 25 when drawn). */
    public void setLabelCount(int count) { labelCount = count; }
    public int getLabelCount() { return labelCount; }

    /** Smallest step between two labels; setting it also turns it on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }
    public float getGranularity() { return granularity; }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER; }

    /** Fixes the low end of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
        minCustom = true;
    }
    public float getAxisMinimum() { return axisMinimum; }
    public boolean isAxisMinCustom() { return minCustom; }

    /** Fixes the high end of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        axisMaximum = max;
        maxCustom = true;
    }
    public float getAxisMaximum() { return axisMaximum; }
    public boolean isAxisMaxCustom() { return maxCustom; }
}
