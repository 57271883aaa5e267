// Stand-in for MPAndroidChart's PieChart: a View that keeps the PieData it is given (drawing nothing)
// and reports a selected slice to its OnChartValueSelectedListener. Written from this project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {

    private PieData data;
    private final Description description = new Description();
    private OnChartValueSelectedListener listener;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void animateY(int durationMillis) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects slice x (its index) of data set dataSetIndex as a tap on it does: the listener gets
     * onValueSelected, or onNothingSelected when there is no such slice.
     */
    public void highlightValue(float x, int dataSetIndex) {
        if (listener == null) {
            return;
        }
        PieDataSet set = data == null ? null : data.getDataSet();
        int i = (int) x;
        if (set == null || dataSetIndex != 0 || i < 0 || i >= set.getEntryCount()) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(set.getEntryForIndex(i), new Highlight(x, dataSetIndex));
        }
    }
}
