// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** The x axis; the stand-in BarChart draws its labels below the bars. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        /**
         * This stub has only BOTTOM, unlike MPAndroidChart, which has more positions.
         */
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
