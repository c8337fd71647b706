/*
 * Callback contract that receives the chart entry and highlight a user selects.
 */
package com.landario.champ;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface onValueSelected {
    void onValueSelected(Entry e, Highlight h);
}
