// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a LineChart: its entries (in x order), legend label, the Y axis it is scaled
 * against, and how it is drawn. Line width and circle radius are in dp.
 */
public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = 0xFF8CEAFF;
    private int circleColor = 0xFF8CEAFF;
    private int circleHoleColor = 0xFFFFFFFF;
    private int fillColor = 0xFF8CEAFF;
    private int fillAlpha = 85;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean drawFilled = false;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values != null ? values : new ArrayList<Entry>();
        this.label = label;
    }

    public List<Entry> getValues() { return values; }
    public int getEntryCount() { return values.size(); }
    public String getLabel() { return label; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }

    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColor() { return circleColor; }
    public int getCircleHoleColor() { return circleHoleColor; }

    public void setLineWidth(float widthDp) { lineWidth = widthDp; }
    public float getLineWidth() { return lineWidth; }

    public void setCircleRadius(float radiusDp) { circleRadius = radiusDp; }
    public float getCircleRadius() { return circleRadius; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    /** The area under the line is filled only when this is on (off by default). */
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setFillColor(int color) { fillColor = color; }
    public int getFillColor() { return fillColor; }

    /** 0 (transparent) to 255 (opaque). */
    public void setFillAlpha(int alpha) { fillAlpha = Math.max(0, Math.min(255, alpha)); }
    public int getFillAlpha() { return fillAlpha; }
}
