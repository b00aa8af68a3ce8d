package com.bridazo.test.module.security.scanresult;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView's default item animations, except for a removed card: the subclass animates it in
 * animateRemoveImpl (ViewCompat.animate on the card's view, with interpolator and an
 * ItemAnimatorListener), and the listener reports the removal to RecyclerView when it ends.
 */
public abstract class ScanResultItemAnimator extends DefaultItemAnimator {
    protected Interpolator interpolator = new LinearInterpolator();
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();

    /**
     * Starts the removal animation of this card; its listener must be an ItemAnimatorListener.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            removeAnimations.add(holder);
            animateRemoveImpl(holder);
        }
        pendingRemovals.clear();
        super.runPendingAnimations();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling ends a running removal through its listener.
        ViewCompat.animate(item.itemView).cancel();
        if (pendingRemovals.remove(item)) {
            dispatchRemoveFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            pendingRemovals.remove(holder);
            dispatchRemoveFinished(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingRemovals.isEmpty() || !removeAnimations.isEmpty() || super.isRunning();
    }

    /**
     * Tells RecyclerView that the card's removal started and ended, and puts the view back as it
     * was, since RecyclerView may show it again for another card.
     */
    public class ItemAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public ItemAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setAlpha(1);
            if (removeAnimations.remove(holder)) {
                dispatchRemoveFinished(holder);
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
