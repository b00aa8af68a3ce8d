/*
 * Stand-in for FlexibleAdapter's AnimatorHelper (not served on Maven Central; see README,
 * "Stand-ins"): ready-made animators for a row that scrolls into view.
 */
package eu.davidea.flexibleadapter.helpers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public final class AnimatorHelper {

    private AnimatorHelper() {
    }

    /**
     * The row fades in while it rises from half the list's height below its place.
     */
    public static void slideInFromBottomAnimator(List<Animator> animators, View view, RecyclerView recyclerView) {
        view.setAlpha(0f);
        animators.add(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        animators.add(ObjectAnimator.ofFloat(view, "translationY", recyclerView.getMeasuredHeight() >> 1, 0));
    }
}
