/*
 * Shows the results of a security scan as a list of cards and lets the user resolve them one at a
 * time or all at once. onCreate builds the card list from the app-lock state, the virus lists in
 * SecurityInfoHolder and the real-time protection setting, and hands it to
 * SecurityScanResultAdapter. The adapter's listener callbacks keep the virus and risk counters in
 * the collapsing header up to date. The resolve-all button's clickable flag doubles as the
 * "resolving" state: while it is false, back, up and list touches are blocked, and the flag is
 * saved so the flow restarts after recreation. onResume re-checks cards when the user returns, and
 * once no issues remain dismissDialog plays the closing header animation and opens a promotion
 * screen.
 */
package com.bridazo.test.module.security.scanresult;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.security.SecurityInfoHolder;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends BaseDialogActivity {

    /**
     * Intent extra that selects which virus list fills the cards; read with a default of -1, which
     * matches neither switch case, so no virus cards are added.
     */
    public static final String EXTRA_KEY_VIRUS_TYPE = "EXTRA_KEY_VIRUS_TYPE";
    /**
     * Intent extra read in onCreate with a default of true.
     */
    public static final String EXTRA_KEY_IS_FIRST_SCAN = "EXTRA_KEY_IS_FIRST_SCAN";
    /**
     * Saved-state key written by onSaveInstanceState only while resolving is in progress, and read
     * back in onRestoreInstanceState.
     */
    private static final String EXTRA_KEY_LAST_ACTION_TYPE = "EXTRA_KEY_LAST_ACTION_TYPE";
    private static final int LAST_ACTION_TYPE_START_RESOLVE = 1;
    /**
     * Equal to the colour animation's duration, so the tile swap in dismissDialog starts as the
     * app bar colour fade ends.
     */
    private static final int FADE_OUT_ANIMATION_DELAY_MS = 500;
    private static final int FADE_OUT_ANIMATION_DURATION_MS = 500;

    private SecurityScanResultAdapter adapter;
    private RecyclerView recyclerView;
    private Button resolveAllButton;
    private TextView virusCountText;
    private TextView riskCountText;
    private TextView virusCountRightText;
    private TextView riskCountRightText;
    private AppBarLayout appBarLayout;
    private LinearLayout promoteHeaderSubtitle;
    private TextView promoteTile1;
    private TextView promoteTile2;
    private ImageView blinds;
    private ImageView backdrop;
    /**
     * Copy of the EXTRA_KEY_VIRUS_TYPE extra; it picks between virusAppList and virusFileList when
     * cards are built.
     */
    private int virusType;
    private Toolbar toolbar;

    /**
     * Created when the activity is constructed, so it posts to the main thread; it carries the 360
     * ms delays for the auto-dismiss and the onResume sweep.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_scan_result);
        new StringBuilder("ScanResultActivity_onCreate(), savedInstanceState = ").append(savedInstanceState);
        // A missing extra gives -1, which leaves the card list without virus entries.
        virusType = getIntent().getIntExtra(EXTRA_KEY_VIRUS_TYPE, -1);
        final boolean isFirstScan = getIntent().getBooleanExtra(EXTRA_KEY_IS_FIRST_SCAN, true);
        new StringBuilder("onCreate(), virusType = ").append(virusType).append(", isFirstScan = ").append(isFirstScan);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(R.string.security_scan_result_done_tool_bar_title);
        Drawable upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        // Tints the vector back arrow to the same white as the title; SRC_ATOP keeps the arrow's
        // shape and replaces only its colour.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        setSupportActionBar(toolbar);
        // Must come after setSupportActionBar, because getSupportActionBar returns the toolbar
        // only once it has been installed as the action bar.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        promoteHeaderSubtitle = (LinearLayout) findViewById(R.id.promote_header_subtitle);
        promoteTile1 = (TextView) findViewById(R.id.promote_header_tile1);
        promoteTile2 = (TextView) findViewById(R.id.promote_header_tile2);

        blinds = (ImageView) findViewById(R.id.blinds);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        virusCountText = (TextView) findViewById(R.id.text_view_security_promote_virus_count);
        riskCountText = (TextView) findViewById(R.id.text_view_security_promote_risk_count);
        virusCountRightText = (TextView) findViewById(R.id.text_view_security_promote_virus_count_right);
        riskCountRightText = (TextView) findViewById(R.id.text_view_security_promote_risk_count_right);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_promote);
        resolveAllButton = (Button) findViewById(R.id.security_resolve_all_button);

        // Card order is fixed by the order of the adds: the app-lock card first, then virus cards,
        // then the real-time protection card.
        List<SecurityScanResultAdapter.ScanItem> items = new ArrayList<>();
        // The recommend card and the app-lock-failed card exclude each other; the failed card is
        // considered only when no password is set yet or the recommendation was already shown.
        if (!AppLockProvider.isPasswordAlreadySet() && !SecurityProvider.isAppLockAlreadyRecommended(this)) {
            final List<ApplicationInfo> recommendedAppList = AppLockExclusions.getRecommendedApps();
            final List<Drawable> icons = new ArrayList<>();
            for (ApplicationInfo applicationInfo : recommendedAppList) {
                // At most 10 icons are loaded, but the card still receives the full list size; for
                // example, 14 recommended apps give 10 icons and a count of 14.
                if (icons.size() >= 10) {
                    break;
                }
                icons.add(InstalledAppCache.getInstance().getIcon(applicationInfo));
            }
            items.add(new SecurityScanResultAdapter.AppLockRecommendItem(icons, recommendedAppList.size()));
            Analytics.logEvent("Security_PageIssuesDetail_CardAppLock_Viewed");
        } else if (AppLockProvider.getLockedAppCount() > 0 && PermissionUtils.isUsageAccessRequired()) {
            items.add(new SecurityScanResultAdapter.AppLockFailedItem());
            Analytics.logEvent("Security_PageIssuesDetail_CardAppLockFailed_Viewed");
        }
        switch (virusType) {
            case 0:
                for (HSSecurityInfo item : SecurityInfoHolder.getInstance().virusAppList) {
                    items.add(new SecurityScanResultAdapter.VirusItem(item));
                    // Logged once per virus app, so three infected apps produce three events.
                    Analytics.logEvent("Security_PageIssuesDetail_CardVirus_Viewed");
                }
                PromoteHelper.preLoadPromoteAds(2);
                break;
            case 1:
                for (HSSecurityInfo item : SecurityInfoHolder.getInstance().virusFileList) {
                    items.add(new SecurityScanResultAdapter.VirusFileItem(item));
                }
                PromoteHelper.preLoadPromoteAds(5);
                break;

        }
        if (!SecurityProvider.isRealTimeProtectionOpened2(this)) {
            items.add(new SecurityScanResultAdapter.RealTimeItem());
            Analytics.logEvent("Security_PageIssuesDetail_CardRealtime_Viewed");
        }
        // The listener is how the adapter reports back: card removals update the counters and the
        // shared holder lists, scroll requests move the list, and the end of a resolve run
        // re-enables the button.
        adapter = new SecurityScanResultAdapter(this, items, new SecurityScanResultAdapter.ScanActionListener() {
            @Override
            public void onCardsChanged() {
                // getIssueCounts returns the virus count at index 0 and the privacy-risk count at
                // index 1, and both labels are refreshed after every change.
                final int[] issues = adapter.getIssueCounts();
                virusCountText.setText(String.valueOf(issues[0]));
                riskCountText.setText(String.valueOf(issues[1]));
                // A count of 0 or 1 uses the singular string, so "0" is paired with the singular
                // label too.
                if (issues[0] <= 1) {
                    virusCountRightText.setText(R.string.security_scan_result_done_virus);
                } else {
                    virusCountRightText.setText(R.string.security_scan_result_done_viruses);
                }
                if (issues[1] <= 1) {
                    riskCountRightText.setText(R.string.security_scan_result_done_privacy_risk);
                } else {
                    riskCountRightText.setText(R.string.security_scan_result_done_privacy_risks);
                }
                new StringBuilder("onIssueItemRemoved(), virus = ").append(issues[0]);
                // Persists the current virus count so other code reading SecurityProvider sees the
                // reduced number.
                SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), issues[0]);
                // When the last issue goes, the closing animation starts after 360 ms, giving the
                // removal animation (150 ms) time to finish first.
                if (issues[0] == 0 && issues[1] == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    }, 360L);
                }
            }

            @Override
            public void onPositionChanged(int position) {
                // Positions outside 0 to adapter.getItemCount() - 1 are ignored, as are positions for which
                // adapter.getItemViewType(position) returns 4.
                if (position >= 0 && position < adapter.getItemCount() && adapter.getItemViewType(position) != 4) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }

            @Override
            public void onVirusAppRemoved(HSSecurityInfo virusInfo) {
                // Keeps the shared singleton list in sync, so anything that reads it later, such
                // as a recreated activity, no longer shows the removed app.
                SecurityInfoHolder.getInstance().virusAppList.remove(virusInfo);
            }

            @Override
            public void onHandlingFinished() {
                // Re-enabling the button also ends the "resolving" state that the back key, the up
                // button and the list touch listener all check.
                resolveAllButton.setText(R.string.security_scan_result_resolve_all_button_normal);
                resolveAllButton.setClickable(true);
            }

            @Override
            public void onVirusFileRemoved(HSSecurityInfo virusFileInfo) {
                SecurityInfoHolder.getInstance().virusFileList.remove(virusFileInfo);
            }
        });
        // The initial counts have to be set here because onCardsChanged fires only on later
        // changes, not when the adapter is built.
        final int[] issues = adapter.getIssueCounts();
        virusCountText.setText(String.valueOf(issues[0]));
        riskCountText.setText(String.valueOf(issues[1]));
        if (issues[0] <= 1) {
            virusCountRightText.setText(R.string.security_scan_result_done_virus);
        } else {
            virusCountRightText.setText(R.string.security_scan_result_done_viruses);
        }
        if (issues[1] <= 1) {
            riskCountRightText.setText(R.string.security_scan_result_done_privacy_risk);
        } else {
            riskCountRightText.setText(R.string.security_scan_result_done_privacy_risks);
        }
        SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), issues[0]);

        recyclerView.setLayoutManager(new LinearLayoutManager(ScanResultActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Created once and reused for every card: a top gap of
            // security_scan_result_space_of_cards and no side or bottom inset.
            private final Rect insets = new Rect(0, getResources().
                    getDimensionPixelSize(R.dimen.security_scan_result_space_of_cards), 0, 0);
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final
            RecyclerView parent, final RecyclerView.State state) {
                // set copies the shared insets first, so outRect.bottom is reset to 0 for each
                // card that is not the last one.
                outRect.set(insets);
                // Only the last adapter position gets the extra bottom gap, which keeps the final
                // card clear of the bottom of the list.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = getResources().
                            getDimensionPixelSize(R.dimen.security_scan_result_space_of_cards_bottom);
                }
            }
        });
        RecyclerView.ItemAnimator itemAnimator
                = new ScanResultItemAnimator() {
            // Slides the removed card out to the left
            @Override
            protected void animateRemoveImpl(RecyclerView.ViewHolder holder) {
                // Sliding by the root view's full width moves the card fully off screen to the
                // left, whatever its own width; the listener passes the end of the animation back
                // to ScanResultItemAnimator.
                ViewCompat.animate(holder.itemView).translationX((float) -holder.itemView.getRootView().getWidth()).setDuration(150L).setInterpolator(interpolator)
                        .setListener(new ScanResultItemAnimator.ItemAnimatorListener(holder)).start();
            }
        };
        // All four item animations last 150 ms, which is shorter than the 360 ms delays used
        // before dismissing or processing the next card.
        itemAnimator.setAddDuration(150L);
        itemAnimator.setRemoveDuration(150L);
        itemAnimator.setMoveDuration(150L);
        itemAnimator.setChangeDuration(150L);
        recyclerView.setItemAnimator(itemAnimator);

        resolveAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button becomes unclickable while the adapter works through the cards, and
                // onHandlingFinished turns it back on.
                adapter.startIssueFlow();
                resolveAllButton.setText(R.string.security_scan_result_resolve_all_button_resolving);
                resolveAllButton.setClickable(false);
                Analytics.logEvent("Security_PageIssuesDetail_BtnResolveAll_Clicked");
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the list while resolving, so the user
                // cannot scroll away from the card being handled; when the button is clickable,
                // the touch passes on to normal scrolling.
                return !resolveAllButton.isClickable();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when the bar is fully expanded to -range when it is
                // collapsed, so (range + verticalOffset) / range is the fraction still expanded,
                // from 1 down to 0.
                final float range = appBarLayout.getTotalScrollRange();
                // Alpha is 1 when fully expanded and reaches 0 at 40% expanded, with anything
                // below clamped to 0; for example, range 300 and offset -150 give a fraction of
                // 0.5, so alpha is 1.667 * 0.5 - 0.667 ≈ 0.17.
                float alphaF = 1.6666666f * (range + verticalOffset) / range - 0.6666666f;
                alphaF = alphaF >= 0 ? alphaF : 0;
                float scaleF = (range + verticalOffset) / range;
                backdrop.setAlpha(alphaF);
                backdrop.setScaleX(scaleF);
                backdrop.setScaleY(scaleF);
                // Scaling happens around the view's pivot (its centre by default); shifting left
                // by width * (1 - scale) / 2 keeps the left edge in place. At scale 0.5 and width
                // 400, that is a shift of -100.
                backdrop.setTranslationX(-backdrop.getWidth() * (1 - scaleF) / 2);
                backdrop.setTranslationY(-backdrop.getHeight() * (1 - scaleF) / 2);

                // Both tiles rise by half their shrinkage, and the subtitle below them rises by
                // the full amount on top of its own, so the stacked items stay together as they
                // shrink.
                final float tileOffset = -promoteTile2.getHeight() * (1 - scaleF);
                promoteTile2.setAlpha(alphaF);
                promoteTile2.setScaleX(scaleF);
                promoteTile2.setScaleY(scaleF);
                promoteTile2.setTranslationX(-promoteTile2.getWidth() * (1 - scaleF) / 2);
                promoteTile2.setTranslationY(tileOffset / 2);

                promoteTile1.setAlpha(alphaF);
                promoteTile1.setScaleX(scaleF);
                promoteTile1.setScaleY(scaleF);
                promoteTile1.setTranslationX(-promoteTile1.getWidth() * (1 - scaleF) / 2);
                promoteTile1.setTranslationY(tileOffset / 2);

                promoteHeaderSubtitle.setAlpha(alphaF);
                promoteHeaderSubtitle.setScaleX(scaleF);
                promoteHeaderSubtitle.setScaleY(scaleF);
                promoteHeaderSubtitle.setTranslationX(-promoteHeaderSubtitle.getWidth() * (1 - scaleF) / 2);
                promoteHeaderSubtitle.setTranslationY(-promoteHeaderSubtitle.getHeight() * (1 - scaleF) / 2 + tileOffset);
            }
        });

        // With nothing to show, the activity goes straight to the closing animation and the
        // promotion screen.
        if (items.isEmpty()) {
            dismissDialog();
        }
        Analytics.logEvent("Security_PageIssuesDetail_Viewed");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.security_scan_result_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        SecurityScanResultAdapter resultAdapter = adapter;
        // Marking the recommendation dialog as shown, and dismissing any open dialog, keeps the
        // adapter from leaving a dialog attached to a destroyed activity.
        resultAdapter.recommendDialogShown = true;
        if (resultAdapter.alertDialog != null) {
            resultAdapter.alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is always consumed, but it finishes the activity only when no resolve run
        // is in progress; during a run it does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resolveAllButton.isClickable()) {
                finish();
            }
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Opens the list of ignored issues without leaving this screen.
            case R.id.security_scan_result_menu_ignore_list_item:
                handled = true;
                Intent intent = new Intent(this, SecurityIgnoreListActivity.class);
                startActivity(intent);
                break;
            case android.R.id.home:
                // The toolbar's up arrow follows the same rule as the back key: it is ignored
                // while resolving.
                if (resolveAllButton.isClickable()) {
                    finish();
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so adapter and resolveAllButton already exist; a saved resolve run
        // is restarted and the button goes back into its locked "resolving" state.
        if (savedInstanceState != null) {
            final int lastActionType = savedInstanceState.getInt(EXTRA_KEY_LAST_ACTION_TYPE, 0);
            switch (lastActionType) {
                case LAST_ACTION_TYPE_START_RESOLVE:
                    adapter.startIssueFlow();
                    resolveAllButton.setText(R.string.security_scan_result_resolve_all_button_resolving);
                    resolveAllButton.setClickable(false);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sweep waits 360 ms after the activity resumes, and it is skipped entirely if the
        // activity is finishing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    final SecurityScanResultAdapter resultAdapter = adapter;
                    // Mark issues resolved while the user was away; stop at an issue still being handled
                    boolean isHandling = false;
                    // Cards are walked in order; those still waiting (state 0) are checked against
                    // the outside state, and the first card in state 2 stops the walk so later
                    // cards are left alone.
                    for (SecurityScanResultAdapter.ScanCard flowItem : resultAdapter.cards) {
                        switch (flowItem.state) {
                            case 0:
                                // Item types 0 and 3 are removed as soon as the user returns, and
                                // the pending-handling flag is cleared; a type 1 virus card is
                                // removed only if its package is no longer installed.
                                switch (flowItem.item.type) {
                                    case 0:
                                        flowItem.state = 1;
                                        resultAdapter.removeItemById(flowItem.item.id);
                                        SecurityProvider.setIssueHandlingPending(AppFramework.getContext(), false);
                                        break;
                                    case 1:
                                        SecurityScanResultAdapter.VirusItem virusItem = (SecurityScanResultAdapter.VirusItem) flowItem.item;
                                        if (!resultAdapter.isAppExist(virusItem.info.packageName)) {
                                            flowItem.state = 1;
                                            resultAdapter.removeItemById(virusItem.id);
                                        }
                                        break;
                                    case 3:
                                        flowItem.state = 1;
                                        resultAdapter.removeItemById(flowItem.item.id);
                                        SecurityProvider.setIssueHandlingPending(AppFramework.getContext(), false);
                                        break;
                                }
                                break;
                            case 2:
                                isHandling = true;
                                break;
                        }
                        if (isHandling) {
                            break;
                        }
                    }
                    // A second pass catches every virus item whose app has gone, including ones
                    // the first loop did not reach. They are collected first so that nothing is
                    // removed while resultAdapter.items is still being iterated.
                    List<SecurityScanResultAdapter.ScanItem> resolvedItems = new ArrayList<>();
                    for (SecurityScanResultAdapter.ScanItem scanItem : resultAdapter.items) {
                        if (scanItem.type == 1 && !resultAdapter.isAppExist(
                                ((SecurityScanResultAdapter.VirusItem) scanItem).info.packageName)) {
                            resolvedItems.add(scanItem);
                        }
                    }
                    // Their cards are marked state 1 before the items are removed, so
                    // processNextCard will not pick them up.
                    for (SecurityScanResultAdapter.ScanCard flowItem : resultAdapter.cards) {
                        if (resolvedItems.contains(flowItem.item)) {
                            flowItem.state = 1;
                        }
                    }
                    for (SecurityScanResultAdapter.ScanItem scanItem : resolvedItems) {
                        resultAdapter.removeItemById(scanItem.id);
                    }
                    resolvedItems.clear();
                    // With no card in progress the next card is processed at once; otherwise the
                    // call is delayed 360 ms on the adapter's handler, giving the removals time to
                    // animate.
                    if (!isHandling) {
                        resultAdapter.processNextCard();
                        return;
                    }
                    resultAdapter.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resultAdapter.processNextCard();
                        }
                    }, 360L);
                }
            }
        }, 360L);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The flag is saved only when a resolve run is in progress; in any other case the key is
        // absent and the restore reads the default 0.
        if (savedInstanceState != null && !resolveAllButton.isClickable()) {
            savedInstanceState.putInt(EXTRA_KEY_LAST_ACTION_TYPE, LAST_ACTION_TYPE_START_RESOLVE);
        }
    }

    private void dismissDialog() {
        // The app bar passes through the three header colours in order, with ArgbEvaluator
        // blending each pair over the 500 ms run.
        Integer[] colors = {
                ContextCompat.getColor(this, R.color.security_scan_result_list_header_start),
                ContextCompat.getColor(this, R.color.security_scan_result_list_header_translation),
                ContextCompat.getColor(this, R.color.security_scan_result_list_header_end)
        };
        ValueAnimator toolbarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), (Object[]) colors);
        toolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                appBarLayout.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        toolbarAnimator.setDuration(FADE_OUT_ANIMATION_DURATION_MS);
        toolbarAnimator.start();
        // Posted on the app bar after the same 500 ms as the colour fade, so the tile swap begins
        // once the colour change has finished.
        appBarLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                promoteTile2.setVisibility(View.INVISIBLE);
                promoteTile1.setVisibility(View.VISIBLE);
                // Both tiles animate from their current offsets, which the app bar offset listener
                // may have set, so the swap starts from wherever the header left them.
                final float x2 = promoteTile2.getTranslationX();
                final float x1 = promoteTile1.getTranslationX();
                final ObjectAnimator animator2 = ObjectAnimator.ofFloat(promoteTile2,
                        "translationX", x2, x2 - 120f);
                final ObjectAnimator animatorAlpha2 = ObjectAnimator
                        .ofFloat(promoteTile2, "alpha", promoteTile2.getAlpha(), 0);
                // The incoming tile slides 60 px from the right into place while fading from 0 up
                // to the alpha the offset listener gave it; the outgoing tile moves 120 px left
                // and fades to 0.
                final ObjectAnimator animator1 = ObjectAnimator.ofFloat(promoteTile1,
                        "translationX", 60f + x1, x1);
                final ObjectAnimator animatorAlpha1 = ObjectAnimator
                        .ofFloat(promoteTile1, "alpha", 0, promoteTile1.getAlpha());
                final AnimatorSet subtitleSet = new AnimatorSet();
                subtitleSet.setDuration(FADE_OUT_ANIMATION_DURATION_MS);
                subtitleSet.playTogether(animator2, animatorAlpha2, animator1, animatorAlpha1);
                subtitleSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Skipped if the activity is already finishing, which stops a second
                        // finish() call and a second promotion launch.
                        if (!isFinishing()) {
                            // y is the toolbar's bottom edge. The blinds start a distance of
                            // (blinds height - toolbar height) below that and slide up to rest on
                            // it; for example, toolbar height 56 at translation 0 and blinds
                            // height 600 give a start of 600 and an end of 56.
                            final float y = toolbar.getTranslationY() + toolbar.getHeight();
                            final int blindsHeight = blinds.getHeight() - toolbar.getHeight();
                            blinds.setTranslationY(blindsHeight + y);
                            blinds.setVisibility(View.VISIBLE);
                            ObjectAnimator toolbarButtonAnimator = ObjectAnimator
                                    .ofFloat(resolveAllButton, "alpha", 1, 0);
                            toolbarButtonAnimator.setDuration(100);
                            toolbarButtonAnimator.start();
                            ObjectAnimator blindsAnimator = ObjectAnimator
                                    .ofFloat(blinds, "translationY", blindsHeight + y, y);
                            blindsAnimator.setDuration(200);
                            blindsAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The promotion ad screen is tried first, using the same
                                    // title, label and subtitle strings; PromoteListActivity is
                                    // opened only when that call returns false.
                                    if (!PromoteHelper.tryToStartPromoteAdActivity2(ScanResultActivity.this, 5,
                                            getString(R.string.security_scan_result_done_tool_bar_title), getString(R.string.security_scan_result_done_title),
                                            getString(R.string.security_scan_result_done_subtitle))) {
                                        Intent intent = new Intent(ScanResultActivity.this, PromoteListActivity.class);
                                        intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE",
                                                getString(R.string.security_scan_result_done_tool_bar_title));
                                        intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR",
                                                ContextCompat.getColor(AppFramework.getContext(), R.color.security_scan_result_list_header_end));
                                        intent.putExtra("EXTRA_KEY_LABEL_TITLE",
                                                getString(R.string.security_scan_result_done_title));
                                        intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE",
                                                getString(R.string.security_scan_result_done_subtitle));
                                        intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 5);
                                        startActivity(intent);
                                    }
                                    // Runs whichever screen was opened; the empty transition stops
                                    // the system animation from hiding the blinds hand-off.
                                    finish();
                                    overridePendingTransition(R.anim.none, R.anim.none);
                                }
                            });
                            blindsAnimator.start();
                        }
                    }
                });
                subtitleSet.start();
            }
        }, FADE_OUT_ANIMATION_DELAY_MS);
    }
}
