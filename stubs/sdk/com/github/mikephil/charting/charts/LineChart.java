// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart view: an X axis, a left and a right Y axis, a legend, and one polyline with circles
 * per data set, each scaled against the Y axis it depends on. Text sizes, line widths, circle radii
 * and dash lengths are in dp; the extra bottom offset and legend entry space are in pixels.
 * A tap selects the entry nearest in x and reports it to the OnChartValueSelectedListener.
 * Dragging and zooming are not supported; their switches are only stored.
 */
public class LineChart extends View {
    private static final String NO_DATA_TEXT = "No chart data available.";

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private LineData data;
    private OnChartValueSelectedListener listener;

    private boolean drawGridBackground = false;
    private boolean drawBorders = false;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean autoScaleMinMax = false;
    /**
     * Values are drawn while the entry count is at most this number. MPAndroidChart draws them
     * only while the count is below it, scaled by the zoom.
     */
    private int maxVisibleValueCount = 100;
    /**
     * Used as pixels, whereas MPAndroidChart's setExtraBottomOffset takes dp and converts it.
     */
    private float extraBottomOffset = 0f;

    private final float density;
    private final int touchSlop;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    // Set by computeLayout(): the plot area and the value-to-pixel scales of the three axes.
    private final RectF content = new RectF();
    private Scale xScale;
    private Scale leftScale;
    private Scale rightScale;
    private float yLabelGap; // from the plot edge to the Y labels, clear of edge circles

    private float downX;
    private float downY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---------------------------------------------------------------- public API

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }

    /** Drops the data; the chart then shows only its empty state. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** Fills the plot area with light grey behind everything else. */
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; invalidate(); }

    /** Draws a frame around the plot area. */
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; invalidate(); }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    /** Y ranges always follow the data here, so this is only stored. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) { autoScaleMinMax = enabled; }

    /** Value labels over the points are drawn only while the chart holds at most this many entries. */
    public void setMaxVisibleValueCount(int count) { maxVisibleValueCount = count; invalidate(); }

    /** Extra space (pixels) kept below the X axis labels. */
    public void setExtraBottomOffset(float offsetPx) { extraBottomOffset = Math.max(0f, offsetPx); invalidate(); }

    // ---------------------------------------------------------------- scales

    /** A value range spread over a pixel span, with the values where labels go. */
    private static final class Scale {
        final double min;
        final double max;
        final float[] ticks;

        Scale(double min, double max, float[] ticks) {
            this.min = min;
            this.max = max;
            this.ticks = ticks;
        }

        float map(float value, float startPx, float endPx) {
            return (float) (startPx + (value - min) / (max - min) * (endPx - startPx));
        }
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /** {min, max} of the x values (or y values) of the sets on one axis (null = all sets); NaNs if none. */
    private static float[] range(List<LineDataSet> sets, YAxis.AxisDependency axis, boolean ofX) {
        float min = Float.NaN;
        float max = Float.NaN;
        for (LineDataSet set : sets) {
            if (axis != null && set.getAxisDependency() != axis) continue;
            for (Entry e : set.getValues()) {
                float v = ofX ? e.getX() : e.getY();
                if (Float.isNaN(v) || Float.isInfinite(v)) continue;
                if (Float.isNaN(min) || v < min) min = v;
                if (Float.isNaN(max) || v > max) max = v;
            }
        }
        return new float[] {min, max};
    }

    /** Rounds a raw step to the nearest 1, 2 or 5 times a power of ten. */
    private static double niceStep(double raw) {
        if (!(raw > 0) || Double.isInfinite(raw)) return 1;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        // Steps here are only 1, 2, 5 or 10 times a power of ten. MPAndroidChart keeps any leading
        // digit up to 5, so steps such as 3 or 4 can occur there.
        double nice = r < 1.5 ? 1 : r < 3 ? 2 : r < 7 ? 5 : 10;
        return nice * magnitude;
    }

    private static int clampLabelCount(AxisBase axis) {
        return Math.max(2, Math.min(25, axis.getLabelCount()));
    }

    /** X: the set (or data) range, with labels spread evenly from one end to the other. */
    private Scale buildXScale(float[] dataRange) {
        double min = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : dataRange[0];
        double max = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : dataRange[1];
        if (!(max > min)) { // a single x value: put it in the middle
            min -= 1;
            max += 1;
        }
        int count = clampLabelCount(xAxis);
        if (xAxis.isGranularityEnabled() && xAxis.getGranularity() > 0) {
            count = (int) Math.max(2, Math.min(count, Math.floor((max - min) / xAxis.getGranularity()) + 1));
        }
        float[] ticks = new float[count];
        for (int i = 0; i < count; i++) {
            // Labels sit at equal fractions of the span, for example 0..10 with 3 labels gives 0,
            // 5 and 10. MPAndroidChart puts X labels on rounded steps, computed the same way as
            // for Y.
            ticks[i] = (float) (min + (max - min) * i / (count - 1));
        }
        return new Scale(min, max, ticks);
    }

    /** Y: fixed ends where set, otherwise the data with 10% headroom, widened to whole label steps. */
    private static Scale buildYScale(YAxis axis, float[] dataRange) {
        boolean minFixed = axis.isAxisMinCustom();
        boolean maxFixed = axis.isAxisMaxCustom();
        double min = minFixed ? axis.getAxisMinimum() : dataRange[0];
        double max = maxFixed ? axis.getAxisMaximum() : dataRange[1];
        // Headroom is added above the data only. By default MPAndroidChart adds 10% of the range
        // below the data as well.
        if (!maxFixed && max > min) max += (max - min) * 0.1;
        if (!(max > min)) {
            // With no fixed ends, data all at 5 gives a range of 5..6. MPAndroidChart widens such
            // a range by 1 on both sides, giving 4..6.
            if (!maxFixed || minFixed) max = min + 1;
            else min = max - 1;
        }
        double step = niceStep((max - min) / (clampLabelCount(axis) - 1));
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) step = axis.getGranularity();
        if (!minFixed) min = Math.floor(min / step) * step;
        if (!maxFixed) max = Math.ceil(max / step) * step;
        if (!(max > min)) max = min + step;

        double first = Math.ceil(min / step - 1e-9) * step;
        int count = (int) Math.min(50, Math.floor((max - first) / step + 1e-9) + 1);
        float[] ticks = new float[Math.max(0, count)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (float) (first + i * step);
        }
        return new Scale(min, max, ticks);
    }

    private Scale scaleFor(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? rightScale : leftScale;
    }

    // ---------------------------------------------------------------- layout

    private void useText(float sizeDp, int color) {
        textPaint.setTextSize(Math.max(1f, sizeDp * density));
        textPaint.setColor(color);
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Baseline shift that centres text vertically on a given y. */
    private float centreShift() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return -(fm.ascent + fm.descent) / 2f;
    }

    private float widestLabel(AxisBase axis, float[] ticks) {
        ValueFormatter formatter = axis.getValueFormatter();
        float widest = 0;
        for (float t : ticks) {
            String label = formatter.getFormattedValue(t);
            if (label != null) widest = Math.max(widest, textPaint.measureText(label));
        }
        return widest;
    }

    private boolean xLabelsAtTop() {
        XAxis.XAxisPosition p = xAxis.getPosition();
        return p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.BOTH_SIDED || p == XAxis.XAxisPosition.TOP_INSIDE;
    }

    private boolean xLabelsAtBottom() {
        XAxis.XAxisPosition p = xAxis.getPosition();
        return p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTH_SIDED || p == XAxis.XAxisPosition.BOTTOM_INSIDE;
    }

    private boolean xLabelsInside() {
        XAxis.XAxisPosition p = xAxis.getPosition();
        return p == XAxis.XAxisPosition.TOP_INSIDE || p == XAxis.XAxisPosition.BOTTOM_INSIDE;
    }

    /** Rotated labels hang off the tick by their end: which end depends on the turn and the side. */
    private Paint.Align xLabelAlign(boolean downward) {
        float angle = xAxis.getLabelRotationAngle();
        if (angle == 0f) return Paint.Align.CENTER;
        return (downward ? angle < 0 : angle > 0) ? Paint.Align.RIGHT : Paint.Align.LEFT;
    }

    private List<LineDataSet> legendEntries() {
        List<LineDataSet> entries = new ArrayList<>();
        if (data == null || !legend.isEnabled()) return entries;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) entries.add(set);
        }
        return entries;
    }

    private float legendFormSize() { return legend.getForm() == Legend.LegendForm.NONE ? 0 : 8 * density; }
    private float legendFormGap() { return legend.getForm() == Legend.LegendForm.NONE ? 0 : 4 * density; }
    /**
     * The x entry space is taken as pixels, with 6dp used only when it is negative.
     * MPAndroidChart's legend renderer reads this value as dp.
     */
    private float legendEntrySpace() { return legend.getXEntrySpace() >= 0 ? legend.getXEntrySpace() : 6 * density; }

    /** {width, height} of the legend block; text paint must be set up for the legend. */
    private float[] legendSize(List<LineDataSet> entries) {
        if (entries.isEmpty()) return new float[] {0, 0};
        float rowHeight = Math.max(textHeight(), legendFormSize());
        boolean horizontal = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        float width = 0;
        for (LineDataSet set : entries) {
            float w = legendFormSize() + legendFormGap() + textPaint.measureText(set.getLabel());
            width = horizontal ? width + w : Math.max(width, w);
        }
        if (horizontal) {
            return new float[] {width + legendEntrySpace() * (entries.size() - 1), rowHeight};
        }
        return new float[] {width, rowHeight * entries.size() * 1.25f - rowHeight * 0.25f};
    }

    private boolean legendOutside(Legend.LegendVerticalAlignment where) {
        return legend.isEnabled() && !legend.isDrawInsideEnabled() && legend.getVerticalAlignment() == where;
    }

    /** Works out the scales and the plot area; false when there is no data or no room. */
    private boolean computeLayout() {
        if (!hasData() || getWidth() <= 0 || getHeight() <= 0) return false;
        List<LineDataSet> sets = data.getDataSets();
        float[] all = range(sets, null, false);
        float[] left = range(sets, YAxis.AxisDependency.LEFT, false);
        float[] right = range(sets, YAxis.AxisDependency.RIGHT, false);
        xScale = buildXScale(range(sets, null, true));
        leftScale = buildYScale(axisLeft, Float.isNaN(left[0]) ? all : left);
        rightScale = buildYScale(axisRight, Float.isNaN(right[0]) ? all : right);

        float gap = 4 * density;
        float reach = 0;
        for (LineDataSet set : sets) {
            reach = Math.max(reach, (set.getCircleRadius() + set.getLineWidth()) * density);
        }
        yLabelGap = gap + reach;
        float yHalfText = 0;
        float leftWidth = 0;
        float rightWidth = 0;
        if (axisLeft.isEnabled()) {
            useText(axisLeft.getTextSize(), axisLeft.getTextColor());
            leftWidth = widestLabel(axisLeft, leftScale.ticks) + yLabelGap;
            yHalfText = textHeight() / 2;
        }
        if (axisRight.isEnabled()) {
            useText(axisRight.getTextSize(), axisRight.getTextColor());
            rightWidth = widestLabel(axisRight, rightScale.ticks) + yLabelGap;
            yHalfText = Math.max(yHalfText, textHeight() / 2);
        }

        // X labels: the height of a rotated label, and how far labels reach past the end ticks.
        float xHeight = 0;
        float overLeft = 0;
        float overRight = 0;
        if (xAxis.isEnabled()) {
            useText(xAxis.getTextSize(), xAxis.getTextColor());
            float w = widestLabel(xAxis, xScale.ticks);
            float h = textHeight();
            double rad = Math.toRadians(xAxis.getLabelRotationAngle());
            float sin = (float) Math.abs(Math.sin(rad));
            float cos = (float) Math.abs(Math.cos(rad));
            xHeight = w * sin + h * cos + gap;
            boolean[] used = {xLabelsAtBottom(), xLabelsAtTop()};
            boolean[] downward = {!xLabelsInside(), xLabelsInside()}; // bottom row, top row
            for (int i = 0; i < 2; i++) {
                if (!used[i]) continue;
                Paint.Align align = xLabelAlign(downward[i]);
                float longSide = align == Paint.Align.CENTER ? w / 2 : w * cos + h / 2 * sin;
                float shortSide = align == Paint.Align.CENTER ? w / 2 : h / 2 * sin;
                overLeft = Math.max(overLeft, align == Paint.Align.LEFT ? shortSide : longSide);
                overRight = Math.max(overRight, align == Paint.Align.RIGHT ? shortSide : longSide);
            }
        }

        useText(legend.getTextSize(), legend.getTextColor());
        float legendHeight = legendSize(legendEntries())[1];
        legendHeight = legendHeight > 0 ? legendHeight + gap : 0;

        float margin = Math.max(Math.max(2 * density, yHalfText), reach);
        boolean xOutside = xAxis.isEnabled() && !xLabelsInside();
        float top = getPaddingTop() + margin
                + (xOutside && xLabelsAtTop() ? xHeight : 0)
                + (legendOutside(Legend.LegendVerticalAlignment.TOP) ? legendHeight : 0);
        float bottom = getHeight() - getPaddingBottom() - margin - extraBottomOffset
                - (xOutside && xLabelsAtBottom() ? xHeight : 0)
                - (legendOutside(Legend.LegendVerticalAlignment.BOTTOM) ? legendHeight : 0);
        float l = getPaddingLeft() + Math.max(margin, Math.max(leftWidth, overLeft));
        float r = getWidth() - getPaddingRight() - Math.max(margin, Math.max(rightWidth, overRight));
        content.set(l, top, r, bottom);
        return content.width() >= 1 && content.height() >= 1;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (!hasData()) {
            drawEmptyState(canvas);
            return;
        }
        if (!computeLayout()) return; // too small to plot anything

        if (drawGridBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, linePaint);
        }
        drawYGrid(canvas, axisLeft, leftScale);
        drawYGrid(canvas, axisRight, rightScale);
        drawXGrid(canvas);
        drawAxisLines(canvas);

        float reach = 0;
        for (LineDataSet set : data.getDataSets()) {
            reach = Math.max(reach, (set.getCircleRadius() + set.getLineWidth()) * density);
        }
        canvas.save();
        canvas.clipRect(content.left - reach, content.top - reach, content.right + reach, content.bottom + reach);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawValues(canvas);
        canvas.restore();

        drawYLabels(canvas, axisLeft, leftScale, true);
        drawYLabels(canvas, axisRight, rightScale, false);
        drawXLabels(canvas);
        if (drawBorders) {
            // The border is a fixed grey 1dp line. MPAndroidChart's border is black by default and
            // its colour and width can be set.
            stroke(0xFF808080, density, null);
            canvas.drawRect(content, linePaint);
        }
        drawLegend(canvas);
        drawDescription(canvas);
    }

    private void drawEmptyState(Canvas canvas) {
        useText(12f, 0xFF999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f + centreShift(), textPaint);
    }

    private void stroke(int color, float widthPx, android.graphics.PathEffect effect) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.BUTT);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(widthPx);
        linePaint.setPathEffect(effect);
    }

    private void line(Canvas canvas, float x1, float y1, float x2, float y2) {
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, linePaint); // a path, so dash effects apply everywhere
    }

    private void drawYGrid(Canvas canvas, YAxis axis, Scale scale) {
        if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
            stroke(axis.getGridColor(), 0.75f * density, axis.getGridDashPathEffect(density));
            for (float t : scale.ticks) {
                float y = scale.map(t, content.bottom, content.top);
                line(canvas, content.left, y, content.right, y);
            }
        }
        if (axis.isEnabled() && axis.isDrawZeroLineEnabled() && scale.min <= 0 && scale.max >= 0) {
            stroke(axis.getZeroLineColor(), density, null);
            float y = scale.map(0f, content.bottom, content.top);
            line(canvas, content.left, y, content.right, y);
        }
        linePaint.setPathEffect(null);
    }

    private void drawXGrid(Canvas canvas) {
        if (!xAxis.isEnabled() || !xAxis.isDrawGridLinesEnabled()) return;
        stroke(xAxis.getGridColor(), 0.75f * density, xAxis.getGridDashPathEffect(density));
        for (float t : xScale.ticks) {
            float x = xScale.map(t, content.left, content.right);
            line(canvas, x, content.top, x, content.bottom);
        }
        linePaint.setPathEffect(null);
    }

    private void drawAxisLines(Canvas canvas) {
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            stroke(axisLeft.getAxisLineColor(), density, null);
            line(canvas, content.left, content.top, content.left, content.bottom);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            stroke(axisRight.getAxisLineColor(), density, null);
            line(canvas, content.right, content.top, content.right, content.bottom);
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            stroke(xAxis.getAxisLineColor(), density, null);
            if (xLabelsAtBottom()) line(canvas, content.left, content.bottom, content.right, content.bottom);
            if (xLabelsAtTop()) line(canvas, content.left, content.top, content.right, content.top);
        }
    }

    /** Pixel positions {x0, y0, x1, y1, ...} of a set's entries. */
    private float[] pixels(LineDataSet set) {
        Scale yScale = scaleFor(set.getAxisDependency());
        List<Entry> values = set.getValues();
        float[] pts = new float[values.size() * 2];
        for (int i = 0; i < values.size(); i++) {
            Entry e = values.get(i);
            pts[2 * i] = xScale.map(e.getX(), content.left, content.right);
            pts[2 * i + 1] = yScale.map(e.getY(), content.bottom, content.top);
        }
        return pts;
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0) return;
        float[] pts = pixels(set);
        int n = pts.length / 2;

        if (set.isDrawFilledEnabled() && set.getFillAlpha() > 0) {
            path.reset();
            // The fill always reaches down to the bottom of the plot area. MPAndroidChart's
            // default fill formatter stops at zero when the data spans zero.
            path.moveTo(pts[0], content.bottom);
            for (int i = 0; i < n; i++) path.lineTo(pts[2 * i], pts[2 * i + 1]);
            path.lineTo(pts[2 * n - 2], content.bottom);
            path.close();
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setPathEffect(null);
            linePaint.setColor((set.getFillColor() & 0x00FFFFFF) | (set.getFillAlpha() << 24));
            canvas.drawPath(path, linePaint);
        }

        if (n >= 2 && set.getLineWidth() > 0) {
            path.reset();
            path.moveTo(pts[0], pts[1]);
            for (int i = 1; i < n; i++) path.lineTo(pts[2 * i], pts[2 * i + 1]);
            stroke(set.getColor(), set.getLineWidth() * density, null);
            canvas.drawPath(path, linePaint);
        }

        float radius = set.getCircleRadius() * density;
        if (radius > 0) {
            linePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < n; i++) {
                linePaint.setColor(set.getCircleColor());
                canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius, linePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    linePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(pts[2 * i], pts[2 * i + 1], radius / 2, linePaint);
                }
            }
        }
    }

    /** The y value over each point, when value text has a size and there are few enough points. */
    private void drawValues(Canvas canvas) {
        if (data.getValueTextSize() <= 0 || data.getEntryCount() > maxVisibleValueCount) return;
        useText(data.getValueTextSize(), data.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter formatter = new ValueFormatter();
        for (LineDataSet set : data.getDataSets()) {
            float[] pts = pixels(set);
            float lift = (set.getCircleRadius() + 2) * density;
            for (int i = 0; i < set.getEntryCount(); i++) {
                // A fresh default formatter is used. MPAndroidChart formats each data set's values
                // with that set's own value formatter.
                String label = formatter.getFormattedValue(set.getValues().get(i).getY());
                canvas.drawText(label, pts[2 * i], pts[2 * i + 1] - lift, textPaint);
            }
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, Scale scale, boolean onLeft) {
        if (!axis.isEnabled()) return;
        useText(axis.getTextSize(), axis.getTextColor());
        textPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = onLeft ? content.left - yLabelGap : content.right + yLabelGap;
        float shift = centreShift();
        ValueFormatter formatter = axis.getValueFormatter();
        for (float t : scale.ticks) {
            String label = formatter.getFormattedValue(t);
            if (label == null) continue;
            canvas.drawText(label, x, scale.map(t, content.bottom, content.top) + shift, textPaint);
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        useText(xAxis.getTextSize(), xAxis.getTextColor());
        float gap = 4 * density;
        boolean inside = xLabelsInside();
        if (xLabelsAtBottom()) {
            drawXLabelRow(canvas, inside ? content.bottom - gap : content.bottom + gap, !inside);
        }
        if (xLabelsAtTop()) {
            drawXLabelRow(canvas, inside ? content.top + gap : content.top - gap, inside);
        }
    }

    /** One row of X labels, starting at anchorY and growing down (downward) or up. */
    private void drawXLabelRow(Canvas canvas, float anchorY, boolean downward) {
        float angle = xAxis.getLabelRotationAngle();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float halfHeight = (fm.descent - fm.ascent) / 2;
        float cos = (float) Math.abs(Math.cos(Math.toRadians(angle)));
        float shift = centreShift();
        textPaint.setTextAlign(xLabelAlign(downward));
        ValueFormatter formatter = xAxis.getValueFormatter();
        for (float t : xScale.ticks) {
            String label = formatter.getFormattedValue(t);
            if (label == null) continue;
            float x = xScale.map(t, content.left, content.right);
            if (angle == 0f) {
                canvas.drawText(label, x, downward ? anchorY - fm.ascent : anchorY - fm.descent, textPaint);
            } else {
                canvas.save();
                canvas.translate(x, anchorY + (downward ? 1 : -1) * halfHeight * cos);
                canvas.rotate(angle);
                canvas.drawText(label, 0, shift, textPaint);
                canvas.restore();
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        List<LineDataSet> entries = legendEntries();
        if (entries.isEmpty()) return;
        useText(legend.getTextSize(), legend.getTextColor());
        float[] size = legendSize(entries);
        RectF area = legend.isDrawInsideEnabled() ? new RectF(content)
                : new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER: x = area.centerX() - size[0] / 2; break;
            case RIGHT: x = area.right - size[0]; break;
            default: x = area.left; break;
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP: y = area.top; break;
            case CENTER: y = area.centerY() - size[1] / 2; break;
            default: y = area.bottom - size[1]; break;
        }

        float rowHeight = Math.max(textHeight(), legendFormSize());
        float form = legendFormSize();
        float shift = centreShift();
        boolean horizontal = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (LineDataSet set : entries) {
            float midY = y + rowHeight / 2;
            drawLegendForm(canvas, x, midY, form, set.getColor());
            float textX = x + form + legendFormGap();
            canvas.drawText(set.getLabel(), textX, midY + shift, textPaint);
            if (horizontal) {
                x = textX + textPaint.measureText(set.getLabel()) + legendEntrySpace();
            } else {
                y += rowHeight * 1.25f;
            }
        }
    }

    private void drawLegendForm(Canvas canvas, float x, float midY, float size, int color) {
        linePaint.setPathEffect(null);
        linePaint.setColor(color);
        switch (legend.getForm()) {
            case NONE:
            case EMPTY:
                return;
            case CIRCLE:
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + size / 2, midY, size / 2, linePaint);
                return;
            case LINE:
                stroke(color, 2 * density, null);
                line(canvas, x, midY, x + size, midY);
                return;
            default:
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, midY - size / 2, x + size, midY + size / 2, linePaint);
        }
    }

    private void drawDescription(Canvas canvas) {
        if (!description.isEnabled() || description.getText().isEmpty()) return;
        useText(description.getTextSize(), description.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), content.right - 4 * density, content.bottom - 4 * density, textPaint);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                    performClick();
                    // The entry is only reported, with no highlight lines drawn. Tapping the same
                    // entry again reports it again, whereas MPAndroidChart draws highlight lines
                    // and clears the selection with onNothingSelected on such a second tap.
                    selectNearest(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Reports the entry nearest in x to the tap (nearest in y among equally near ones), or nothing. */
    private void selectNearest(float touchX, float touchY) {
        if (listener == null) return;
        if (!computeLayout()) {
            listener.onNothingSelected();
            return;
        }
        Entry best = null;
        int bestSet = -1;
        float bestPx = 0;
        float bestPy = 0;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            float[] pts = pixels(sets.get(s));
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                float dx = Math.abs(pts[2 * i] - touchX);
                float dy = Math.abs(pts[2 * i + 1] - touchY);
                boolean closer = dx < bestDx - 0.5f || (Math.abs(dx - bestDx) <= 0.5f && dy < bestDy);
                if (closer) {
                    best = sets.get(s).getValues().get(i);
                    bestSet = s;
                    bestPx = pts[2 * i];
                    bestPy = pts[2 * i + 1];
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) {
            listener.onNothingSelected();
            return;
        }
        listener.onValueSelected(best, new Highlight(best.getX(), best.getY(), bestSet, bestPx, bestPy,
                sets.get(bestSet).getAxisDependency()));
    }
}
