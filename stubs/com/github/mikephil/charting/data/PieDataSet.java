// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie and their styling (kept, not drawn).
// Written from this project's callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    public enum ValuePosition {
        /**
         * Only OUTSIDE_SLICE exists in this stub; the library's enum also has INSIDE_SLICE.
         */
        OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = new int[0];
    private float sliceSpace;
    private ValuePosition xValuePosition;
    private ValuePosition yValuePosition;
    private int valueTextColor;
    private float valueTextSize;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setSliceSpace(float space) {
        // Kept as given here; the library clamps it to 0–20 dp and then converts it to pixels.
        sliceSpace = space;
    }

    public void setXValuePosition(ValuePosition position) {
        xValuePosition = position;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
