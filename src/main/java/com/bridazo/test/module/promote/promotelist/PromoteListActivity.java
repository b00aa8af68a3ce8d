/*
 * Shows a list of promotion cards behind a staged entrance. start either hands off to a promotion
 * ad screen or launches this activity with colour and label extras. onCreate builds the toolbar
 * and list, then after 600 ms fades the labels in and plays a flash circle. When the flash ends,
 * the header shrinks and the card spacing animates, and only then is scrollEffectEnabled set,
 * which unlocks the collapse effect on the labels and the one-time pull-down event. onResume later
 * prunes cards that should no longer be shown, and onDestroy releases the adapter's native ad
 * listeners.
 */
package com.bridazo.test.module.promote.promotelist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravoria.adadapter.AcbNativeAd;
import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.view.FlashCircleView;
import com.bridazo.test.module.security.scanresult.ScanResultItemAnimator;

public class PromoteListActivity extends BaseDialogActivity{
    AppBarLayout appBarLayout;
    RecyclerView recyclerView;
    TextView titleView;
    SpacingDecoration spacingDecoration;

    /**
     * Returns true in every case. The extras are written and the activity started only when
     * PromoteHelper.tryToStartPromoteAdActivity2 returns false, and the toolbar title is always
     * the fixed "Boost" rather than a parameter.
     */
    public static boolean start(Activity activity, final int backgroundColor, final String labelTitle, final String labelSubtitle) {
        Intent intent = new Intent(activity, PromoteListActivity.class);
        if (!PromoteHelper.tryToStartPromoteAdActivity2(activity, 0, "Boost", labelTitle, labelSubtitle)) {
            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", "Boost");
            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", backgroundColor);
            intent.putExtra("EXTRA_KEY_LABEL_TITLE", labelTitle);
            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", labelSubtitle);
            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 0);
            // The intent flag and the none transitions together suppress the window animation, so
            // no system transition plays when this activity opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.none, R.anim.none);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_list);

        Intent intent = getIntent();
        String toolBarTitle = intent.getStringExtra("EXTRA_KEY_TOOL_BAR_TITLE");
        // -1 is the fallback when no colour extra is present, and the same value is applied to
        // both the toolbar and the header container.
        int backgroundColor = intent.getIntExtra("EXTRA_KEY_BACKGROUND_COLOR", -1);
        String label = intent.getStringExtra("EXTRA_KEY_LABEL_TITLE");
        String labelSubtitle = intent.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE");
        int entranceType = intent.getIntExtra("EXTRA_KEY_ENTRANCE_TYPE", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(toolBarTitle);
        toolbar.setBackgroundColor(backgroundColor);
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        // SRC_ATOP tints the back arrow white so it matches the title colour.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        // Home-as-up makes the arrow deliver android.R.id.home to onOptionsItemSelected, which
        // finishes the activity.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleView = (TextView) findViewById(R.id.label_title);
        titleView.setText(label);
        // The runnable reads subtitleView, appBarLayout, headerContainer, recyclerView and
        // spacingDecoration, which are assigned further down in onCreate; the 600 ms delay means
        // they are set before it runs.
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                subtitleView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // Both labels start 50 px below their place and fully transparent, then rise and
                // fade in together over the set's 600 ms.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(subtitleView, "translationY",  50, 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(titleView, "translationY",  50, 0);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(subtitleView, "alpha",  0.f, 1f);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(titleView, "alpha",  0.f, 1f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(600);
                animatorSet.playTogether(animator4, animator2, animator3, animator1);
                animatorSet.start();

                final FlashCircleView flashCircleView = (FlashCircleView) findViewById(R.id.done_circle);
                // The header collapse and card-spacing animations are chained to the end of the
                // flash animation, so they start only after startFlashAnimation below completes.
                flashCircleView.setAnimationListener(new FlashCircleView.AnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                        final ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                        final int startHeight = headerContainer.getHeight();
                        final int endHeight = getResources().getDimensionPixelSize(R.dimen.promote_list_activity_header_height);

                        final RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
                        final int startMargin = layoutParams1.topMargin;
                        final int endMargin = getResources().getDimensionPixelSize(R.dimen.promote_list_activity_header_label_margin_top_end);

                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                        valueAnimator.setDuration(275);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Linear interpolation from startHeight at 0 to endHeight at 1:
                                // with 600 and 300 px, a value of 0.5 gives 600 - 0.5 * 300 = 450
                                // px. The height is measured from headerContainer but written into
                                // the app bar's params, and requestLayout is needed because
                                // editing the params in place does not relayout.
                                layoutParams.height = (int) (startHeight - (Float) animation.getAnimatedValue() * (startHeight - endHeight));
                                appBarLayout.requestLayout();

                                layoutParams1.topMargin = (int)(startMargin - (Float)animation.getAnimatedValue() * (startMargin - endMargin));
                                titleView.requestLayout();
                            }
                        });
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Enables the offset-driven label effect and the pull-down event
                                // only once the header has reached its final height, so neither
                                // reacts while the header is still animating.
                                scrollEffectEnabled = true;
                            }
                        });
                        valueAnimator.start();

                        final int startSpacing = spacingDecoration.spacingStart;
                        final int endSpacing = spacingDecoration.spacingEnd;
                        final int diff = startSpacing - endSpacing;
                        ValueAnimator cardValueAnimator = ValueAnimator.ofFloat(1f, 0f);
                        cardValueAnimator.setDuration(375);
                        cardValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The value runs from 1 down to 0, and diff and endSpacing are
                                // fixed from the spacings at animation start. With start 30 and
                                // end 10 (diff 20), a value of 0.5 gives spacingStart 10 + 10 * 10
                                // = 110 and spacingEnd 20; at 0 both equal 10.
                                spacingDecoration.spacingStart = endSpacing + ((int)((Float) animation.getAnimatedValue() * diff)) * 10;
                                spacingDecoration.spacingEnd = endSpacing + ((int)((Float) animation.getAnimatedValue() * diff));
                                // Invalidate the item decorations so the new spacing gets applied
                                recyclerView.invalidateItemDecorations();
                            }
                        });
                        cardValueAnimator.start();

                        // The circle is hidden as soon as the follow-up animations start, not when
                        // they end.
                        flashCircleView.setVisibility(View.GONE);
                    }
                });
                flashCircleView.startFlashAnimation();
            }
        }, 600);
        subtitleView = (TextView) findViewById(R.id.label_sub_tile);
        subtitleView.setText(labelSubtitle);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        headerContainer = (RelativeLayout) findViewById(R.id.done_header_container);
        headerContainer.setBackgroundColor(backgroundColor);

        recyclerView = (RecyclerView) findViewById(R.id.done_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        spacingDecoration = new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.promote_list_cards_interval_space_start),
                getResources().getDimensionPixelSize(R.dimen.promote_list_cards_interval_space_end));
        recyclerView.addItemDecoration(spacingDecoration);
        // Removed cards slide left by the full root view width. The holder is passed to
        // ScanResultItemAnimator.ItemAnimatorListener, which receives the animation's callbacks.
        RecyclerView.ItemAnimator itemAnimator = new ScanResultItemAnimator() {
            @Override
            protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                        .translationX((float) -holder.itemView.getRootView().getWidth())
                        .setInterpolator(interpolator)
                        .setListener(new ScanResultItemAnimator.ItemAnimatorListener(holder))
                        .start();
            }
        };
        itemAnimator.setAddDuration(300L);
        itemAnimator.setChangeDuration(300L);
        itemAnimator.setMoveDuration(300L);
        itemAnimator.setRemoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        // Cards come from PromoteListManager for the same entrance type used in the analytics
        // event, and the card listener overrides nothing.
        adapter = new PromoteListAdapter(this, PromoteListManager.getInstance().getPromoteCards(entranceType), new PromoteListAdapter.PromoteCardListener() {
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of zero also passes. Removing the listener makes the pull-down event fire
                // at most once per activity, and only after scrollEffectEnabled is set.
                if (dy >= 0 && scrollEffectEnabled) {
                    PromoteListActivity.this.recyclerView.removeOnScrollListener(this);
                    Analytics.logEvent("DonePage_PullDown");
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (!scrollEffectEnabled) {
                    return;
                }
                // verticalOffset runs from 0 when expanded to minus the total scroll range when
                // collapsed, so process goes from 1 to 0. With offset -50 and range 200, process
                // is 0.75, alpha is 0.5625 and scale is 0.75.
                float process = (float) verticalOffset / appBarLayout.getTotalScrollRange() + 1;
                int labelsHeight =  titleView.getHeight() + subtitleView.getHeight();
                titleView.setAlpha(process * process);
                subtitleView.setAlpha(process * process);
                titleView.setScaleX(process);
                titleView.setScaleY(process);
                subtitleView.setScaleX(process);
                subtitleView.setScaleY(process);
                // The subtitle moves up by as much as half the labels' height plus the subtitle
                // top margin. That sum is halved as an int before scaling: labels of 100 and a
                // margin of 20 give -60, which at process 0.75 is a shift of -15 px.
                subtitleView.setTranslationY((1 - process) * (-(labelsHeight + getResources().getDimensionPixelSize(R.dimen.promote_list_label_subtitle_margin_top)) / 2));
            }
        });
        // The entrance type indexes PromoteHelper.featureNames to name the source in the event.
        Analytics.logEventWithKeyValues("DonePage_Viewed", "From", PromoteHelper.featureNames.get(entranceType));
    }

    /**
     * Set only in the header animator's end callback and never cleared. It gates the offset effect
     * and the pull-down event.
     */
    boolean scrollEffectEnabled;
    private TextView subtitleView;
    private RelativeLayout headerContainer;
    private PromoteListAdapter adapter;

    @Override
    protected void onDestroy() {
        PromoteListAdapter adapter = this.adapter;
        // Each ad's listener is released and the list emptied, so the adapter keeps no ads with
        // listeners once the activity is destroyed.
        for (AcbNativeAd ad : adapter.nativeAds) {
            ad.releaseListener();
        }
        adapter.nativeAds.clear();
        if (!adapter.hasClicked) {
            // lastActionType is static and shared across instances, so it is reset here unless a
            // card was clicked.
            PromoteListAdapter.lastActionType = -1;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn;
        switch (item.getItemId()) {
            // Sent by the toolbar's up arrow enabled in onCreate; closing the activity is the only
            // action.
            case android.R.id.home:
                finish();
                rtn = true;
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
        }
        return rtn;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 300 ms after every resume, including the first one, and prunes cards whose
        // promotion PromoteHelper no longer allows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PromoteListAdapter listAdapter = adapter;
                // Drop the cards that should no longer be promoted
                for (int i = 0; i < listAdapter.visibleItems.size(); i++) {
                    if (!PromoteHelper.shouldShowPromote(listAdapter.visibleItems.get(i).type)) {
                        listAdapter.allItems.remove(listAdapter.visibleItems.get(i));
                        listAdapter.visibleItems.remove(i);
                        listAdapter.notifyItemRemoved(i);
                        // Stepping i back keeps the next card, which has just shifted into index
                        // i, from being skipped: with A, B, C and B removed at 1, C is checked at
                        // 1. Each notifyItemRemoved index therefore matches the current list
                        // position.
                        i--;
                    }
                }
            }
        }, 300);
    }

    /**
     * Sets the top gap of each card, growing linearly with the card's position. Both fields are
     * changed by the activity's card animation, and invalidateItemDecorations makes the new values
     * take effect.
     */
    final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final Rect tempRect = new Rect(0, 0, 0, 0);
        int spacingStart;
        int spacingEnd;

        public SpacingDecoration(int spacingStart, int spacingEnd) {
            this.spacingStart = spacingStart;
            this.spacingEnd = spacingEnd;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Resets all four sides to zero so only the sides set below are non-zero. With 4
            // cards, start 40 and end 8, positions 0 to 3 get tops of 8, 16, 24 and 32.
            outRect.set(tempRect);
            // Spacing shrinks from spacingStart towards spacingEnd along the list
            outRect.top = (int) (((float) parent.getChildAdapterPosition(view)/parent.getAdapter().getItemCount()) * (spacingStart - spacingEnd) + spacingEnd);
            // Only the last card gets a bottom gap, equal to spacingEnd.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacingEnd;
            }
        }
    }

}
