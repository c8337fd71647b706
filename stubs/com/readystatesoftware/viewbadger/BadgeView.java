// Stand-in for ViewBadger (com.readystatesoftware.viewbadger, not served by any registry): only the members this app calls.
// The badge is a TextView that wraps its target in a FrameLayout (taking the target's place and layout
// params in the target's parent) and sits in that frame's top-right corner; it stays hidden until show().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public static final int POSITION_TOP_RIGHT = 2;

    private final GradientDrawable shape = new GradientDrawable();
    private View target;
    private FrameLayout frame;
    private int position = POSITION_TOP_RIGHT;
    /**
     * Both margins start at 0 here; ViewBadger starts them at 5dp.
     */
    private int marginHorizontal;
    private int marginVertical;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style();
    }

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        style();
        attachToTarget();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        updatePlacement();
    }

    /** Margins in pixels from the frame's right and top edges. */
    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
        updatePlacement();
    }

    public void setBadgeBackgroundColor(int color) {
        shape.setColor(color);
        invalidate();
    }

    public void show() {
        attachToTarget();
        setVisibility(VISIBLE);
    }

    private void style() {
        float density = getResources().getDisplayMetrics().density;
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(12 * density);
        shape.setColor(Color.RED);
        setBackground(shape);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int padX = Math.round(6 * density);
        int padY = Math.round(1 * density);
        setPadding(padX, padY, padX, padY);
        setVisibility(GONE);
    }

    /** Puts a FrameLayout where the target was and moves the target and this badge into it. */
    private void attachToTarget() {
        if (target == null || frame != null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        group.removeView(target);

        frame = new FrameLayout(getContext());
        group.addView(frame, index, targetParams);
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, placement());
    }

    private void updatePlacement() {
        if (frame != null) {
            setLayoutParams(placement());
        }
    }

    // POSITION_TOP_RIGHT is the only position the app uses, so it is the only one laid out.
    private FrameLayout.LayoutParams placement() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        params.setMargins(0, marginVertical, marginHorizontal, 0);
        return params;
    }
}
