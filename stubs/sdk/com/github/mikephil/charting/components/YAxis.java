// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.components;

/** A vertical axis, on the left or the right of the plot area. */
public class YAxis extends AxisBase {
    /** Which Y axis a data set is scaled against. */
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private boolean drawZeroLine = false;
    private int zeroLineColor = 0xFF909090;

    public YAxis(AxisDependency dependency) { this.dependency = dependency; }

    public AxisDependency getAxisDependency() { return dependency; }

    /** Draws an extra line at y = 0 when 0 lies within the axis range. */
    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }
    public boolean isDrawZeroLineEnabled() { return drawZeroLine; }
    public int getZeroLineColor() { return zeroLineColor; }
}
