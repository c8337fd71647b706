// Stand-in for com.github.florent37:viewanimator (not served by any registry): only the members this app calls.
// The chain is played for real with ObjectAnimator/AnimatorSet.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of view groups, each with its own property animations. animate() opens the first group,
 * andAnimate() opens the next; dp() makes the group's later translation values density-independent.
 * duration() and the interpolator apply to the whole chain; all groups play together on start().
 */
public class ViewAnimator {
    private static final long DEFAULT_DURATION = 3000;

    private final List<Group> groups = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private Interpolator interpolator;

    private ViewAnimator() {
    }

    public static ViewAnimator animate(View... views) {
        ViewAnimator animator = new ViewAnimator();
        animator.groups.add(new Group(views));
        return animator;
    }

    public ViewAnimator andAnimate(View... views) {
        groups.add(new Group(views));
        return this;
    }

    public ViewAnimator dp() {
        current().inDp = true;
        return this;
    }

    public ViewAnimator alpha(float... values) {
        return property(View.ALPHA, false, values);
    }

    public ViewAnimator translationX(float... values) {
        return property(View.TRANSLATION_X, true, values);
    }

    public ViewAnimator translationY(float... values) {
        return property(View.TRANSLATION_Y, true, values);
    }

    public ViewAnimator fadeIn() {
        return alpha(0f, 1f);
    }

    public ViewAnimator bounceIn() {
        alpha(0f, 1f, 1f, 1f);
        property(View.SCALE_X, false, 0.3f, 1.05f, 0.9f, 1f);
        return property(View.SCALE_Y, false, 0.3f, 1.05f, 0.9f, 1f);
    }

    public ViewAnimator duration(long millis) {
        duration = millis;
        return this;
    }

    public ViewAnimator interpolator(Interpolator value) {
        interpolator = value;
        return this;
    }

    public ViewAnimator decelerate() {
        return interpolator(new DecelerateInterpolator());
    }

    public ViewAnimator accelerate() {
        return interpolator(new AccelerateInterpolator());
    }

    public ViewAnimator start() {
        List<Animator> animators = new ArrayList<>();
        for (Group group : groups) {
            for (View view : group.views) {
                for (Step step : group.steps) {
                    animators.add(ObjectAnimator.ofFloat(view, step.property, step.valuesFor(view)));
                }
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.start();
        return this;
    }

    private Group current() {
        return groups.get(groups.size() - 1);
    }

    private ViewAnimator property(Property<View, Float> property, boolean dimension, float... values) {
        Group group = current();
        group.steps.add(new Step(property, values, dimension && group.inDp));
        return this;
    }

    private static final class Group {
        final View[] views;
        final List<Step> steps = new ArrayList<>();
        boolean inDp;

        Group(View[] views) {
            this.views = views == null ? new View[0] : views;
        }
    }

    private static final class Step {
        final Property<View, Float> property;
        final float[] values;
        final boolean inDp;

        Step(Property<View, Float> property, float[] values, boolean inDp) {
            this.property = property;
            this.values = values.clone();
            this.inDp = inDp;
        }

        float[] valuesFor(View view) {
            if (!inDp) {
                return values;
            }
            Resources res = view != null ? view.getResources() : Resources.getSystem();
            float density = res.getDisplayMetrics().density;
            float[] px = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                px[i] = values[i] * density;
            }
            return px;
        }
    }
}
