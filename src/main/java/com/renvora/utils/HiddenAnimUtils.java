/*
 * Shows or hides a view by stepping its layout height with a ValueAnimator while an optional arrow
 * turns over the same 300 ms. The view's visibility is the only state read to choose the
 * direction, so each toggle call reverses the last one.
 */
package com.renvora.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Expands or collapses a view by animating its height between 0 and the given height (px), and
 * turns the arrow beside it: up (180 degrees) when open, down when closed.
 */
public class HiddenAnimUtils {

    private static final long DURATION = 300;

    private final View view;
    private final ImageView arrow;
    private final int height;

    private HiddenAnimUtils(View view, ImageView arrow, int height) {
        this.view = view;
        this.arrow = arrow;
        this.height = height;
    }

    public static HiddenAnimUtils newInstance(Context context, View view, ImageView arrow, int height) {
        return new HiddenAnimUtils(view, arrow, height);
    }

    public void toggle() {
        // A visible view collapses from the stored height to 0; INVISIBLE or GONE is first made
        // VISIBLE so the expansion from 0 can be seen.
        if (view.getVisibility() == View.VISIBLE) {
            animate(height, 0, true);
            rotate(180f, 0f);
        } else {
            view.setVisibility(View.VISIBLE);
            animate(0, height, false);
            rotate(0f, 180f);
        }
    }

    private void animate(int from, int to, final boolean hideAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Each frame writes the animated int into the view's existing layout params, so
                // the view must already sit in a parent that gave it some.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a collapse ends as GONE; left VISIBLE at height 0, the next toggle would
                // collapse again instead of expanding.
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    private void rotate(float from, float to) {
        if (arrow == null) {
            return;
        }
        // Setting the start angle first puts the arrow in a known position even when an earlier
        // turn was cut short.
        arrow.setRotation(from);
        arrow.animate().rotation(to).setDuration(DURATION).start();
    }
}
