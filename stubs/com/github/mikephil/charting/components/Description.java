// Stand-in for MPAndroidChart's Description: the chart's description text and its placement.
// Written from this project's callers.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";
    private float textSize;
    private float xOffset;
    private float yOffset;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setXOffset(float offset) {
        xOffset = offset;
    }

    public void setYOffset(float offset) {
        yOffset = offset;
    }
}
