// Stand-in for MPAndroidChart's ColorTemplate: a set of slice colours. Written from this project's callers.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFD54F, 0xFFBA68C8
    };
}
