// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A set of bars. getBarBorderWidth() is the member the app calls; the others are what the stand-in
 * BarChart reads to draw the bars.
 */
public interface IBarDataSet {
    float getBarBorderWidth();

    int getBarBorderColor();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** Colour of the bar at this index; the set's colours repeat when there are more bars. */
    int getColor(int index);
}
