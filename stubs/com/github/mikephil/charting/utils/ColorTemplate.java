// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.utils;

/** Ready-made colour lists for data sets. */
public final class ColorTemplate {
    /** Green, amber, red and blue from the Material palette. */
    public static final int[] MATERIAL_COLORS = {
            0xFF4CAF50, 0xFFFFC107, 0xFFF44336, 0xFF2196F3
    };

    private ColorTemplate() {
    }
}
