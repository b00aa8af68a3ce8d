/*
 * Stand-in for FlexibleAdapter's AnimatorAdapter (eu.davidea:flexible-adapter is not served on
 * Maven Central; see README, "Stand-ins"). Plays each FlexibleViewHolder's scroll animators when
 * its row is bound for the first time (or again, on reverse scrolling) while animation on
 * scrolling is on.
 */
package eu.davidea.flexibleadapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Interpolator interpolator = new LinearInterpolator();
    private long duration = 300L;
    private boolean animateOnScrolling;
    private boolean animateOnReverseScrolling;
    private int lastAnimatedPosition = -1;

    public AnimatorAdapter setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public AnimatorAdapter setAnimationDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatorAdapter setAnimationOnScrolling(boolean enabled) {
        animateOnScrolling = enabled;
        return this;
    }

    /**
     * Rows above the last animated one animate again when they come back into view.
     */
    public AnimatorAdapter setAnimationOnReverseScrolling(boolean enabled) {
        animateOnReverseScrolling = enabled;
        return this;
    }

    final void animateView(RecyclerView.ViewHolder holder, int position) {
        if (!animateOnScrolling || !(holder instanceof FlexibleViewHolder)) {
            return;
        }
        if (position <= lastAnimatedPosition && !animateOnReverseScrolling) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        ((FlexibleViewHolder) holder).scrollAnimators(animators);
        if (!animators.isEmpty()) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setInterpolator(interpolator);
            set.setDuration(duration);
            set.start();
        }
        lastAnimatedPosition = Math.max(lastAnimatedPosition, position);
    }
}
