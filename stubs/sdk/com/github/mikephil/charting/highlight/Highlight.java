// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

/** The point a tap selected: its values, its data set, and where it is drawn (pixels within the chart view). */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final float xPx;
    private final float yPx;
    private final YAxis.AxisDependency axis;

    public Highlight(float x, float y, int dataSetIndex, float xPx, float yPx, YAxis.AxisDependency axis) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.xPx = xPx;
        this.yPx = yPx;
        this.axis = axis;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getDataSetIndex() { return dataSetIndex; }
    public float getXPx() { return xPx; }
    public float getYPx() { return yPx; }
    public YAxis.AxisDependency getAxis() { return axis; }
}
