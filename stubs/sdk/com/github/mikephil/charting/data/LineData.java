// Stand-in for MPAndroidChart (not served here), written from the app's calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** All lines shown by a LineChart, plus how per-point value labels are drawn (size in dp; 0 hides them). */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();
    private int valueTextColor = 0xFF000000;
    private float valueTextSize = 9f;

    public LineData(LineDataSet... dataSets) {
        if (dataSets != null) {
            for (LineDataSet set : Arrays.asList(dataSets)) {
                if (set != null) this.dataSets.add(set);
            }
        }
    }

    public List<LineDataSet> getDataSets() { return dataSets; }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) count += set.getEntryCount();
        return count;
    }

    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getValueTextColor() { return valueTextColor; }

    public void setValueTextSize(float sizeDp) { valueTextSize = sizeDp; }
    public float getValueTextSize() { return valueTextSize; }
}
