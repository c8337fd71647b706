// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** A y axis (left or right). Its maximum, if set, is the top of the stand-in BarChart's scale. */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        /**
         * This stub has only LEFT; MPAndroidChart also has RIGHT.
         */
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Extra room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }
}
