/*
 * An ExpandableListView with only the context and context-plus-attributes constructors. It can
 * therefore be created in code or inflated from an XML layout.
 */
package com.landario.champ.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableLayoutListView extends ExpandableListView {

    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
