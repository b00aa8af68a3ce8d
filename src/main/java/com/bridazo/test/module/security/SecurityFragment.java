/*
 * Shows the security home page. onCreateView inflates the layout and attaches one scan handler to
 * the button and, if remote config allows, to the shield. onResume resets the views moved by the
 * exit animation, works out the state through SecurityUtils, and shows the matching description
 * layout, texts and shield color. It then plays the entrance if the page is user-visible;
 * setUserVisibleHint does the same once the fragment is resumed. A scan tap either animates the
 * shield into its scan-screen position and opens the scan screen, or opens a result or promote
 * screen.
 */
package com.bridazo.test.module.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.security.scanresult.ScanResultActivity;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.view.FlashButton;

/**
 * Security ui
 *
 */
public final class SecurityFragment extends Fragment {

    /**
     * Public so other classes can reach it; the entrance and exit code toggle its visibility,
     * alpha and translation.
     */
    public RelativeLayout scanDescriptionLayout;
    /**
     * Both state text views are re-pointed by updateStateViews to the pair for the current state.
     * They stay null until that runs with an inflated view, and StateTextUpdater and
     * HintTextUpdater read them directly.
     */
    public TextView stateTextView;
    public TextView stateHintTextView;
    /**
     * Package-private so ButtonFlashListener and ButtonAlphaUpdater can reach the shield and the
     * button directly.
     */
    SecurityShieldView shieldView;
    FlashButton scanButton;
    private View rootView;
    private TextView hintTextView;
    private RelativeLayout neverScanLayout;
    private RelativeLayout dangerLayout;
    private RelativeLayout needUpdateLayout;
    private RelativeLayout safeLayout;
    /**
     * Set in onAttach; the click handler ignores taps while it is null.
     */
    private MainActivity activity;
    /**
     * Stays true until the shield's first arc animation ends; after that, every entrance takes the
     * short path that only shows the views.
     */
    private boolean shouldAnimateIn = true;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity, because setAppBarOffset is called on it
        // later; any other host throws ClassCastException here.
        this.activity = (MainActivity) context;
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible triggers the entrance, and only when isResumed() also holds. Hiding
        // does nothing here.
        if (isVisibleToUser && this.isResumed()) {
            // Together with the getUserVisibleHint check in onResume, the entrance runs whichever
            // of the two events happens second.
            this.playEntranceAnimation();
        }
    }

    private void playEntranceAnimation() {
        // First time: run the shield arc animation, then fade in the hint and the scan button
        if (this.shouldAnimateIn) {
            // The hint and button are hidden until the arc finishes, and then faded in one after
            // the other.
            this.hintTextView.setVisibility(View.INVISIBLE);
            this.scanButton.setVisibility(View.INVISIBLE);

            // Shield taps are blocked during the whole intro; ButtonFlashListener turns them back
            // on when the button animation ends.
            this.shieldView.setClickable(false);

            this.shieldView.setArcAnimationEndListener(new SecurityShieldView.ArcAnimationEndListener() {
                @Override
                public final void onArcAnimationEnd() {
                    // Cleared only when the arc finishes, so an entrance that is cut off before
                    // then is replayed in full next time.
                    shouldAnimateIn = false;

                    shieldView.enablePulsingMode();
                    hintTextView.setAlpha(0.0F);
                    // Timeline after the arc ends: the hint waits 160 ms and fades in over 225 ms,
                    // then the button waits 80 ms and animates for 175 ms, so the button is fully
                    // shown about 640 ms after the arc.
                    hintTextView.animate().alpha(1.0F).setStartDelay(160L).setDuration(225L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animator animator) {
                            // A single 0-to-1 animator drives both the button's alpha and its
                            // width in ButtonAlphaUpdater.
                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
                            valueAnimator.addListener(new ButtonFlashListener(SecurityFragment.this));
                            valueAnimator.addUpdateListener(new ButtonAlphaUpdater(SecurityFragment.this));
                            valueAnimator.setStartDelay(80L);
                            valueAnimator.setDuration(175L).start();
                        }

                        @Override
                        public final void onAnimationStart(Animator animator) {
                            hintTextView.setVisibility(View.VISIBLE);
                        }
                    }).start();
                }
            });

            // The end listener is registered before this call starts the arc, so its callback is
            // already attached when the arc finishes.
            this.shieldView.enableScanFinishedMode();
        } else {

            // Later entrances skip the animation and show the views straight away.
            this.shieldView.enableFullScreenClosedMode();

            this.hintTextView.setVisibility(View.VISIBLE);
            this.scanButton.setVisibility(View.VISIBLE);
            // Needed here because onOutAnimationEnd leaves this layout invisible and onResume
            // restores only its alpha and translation.
            this.scanDescriptionLayout.setVisibility(View.VISIBLE);
        }
        // Logged on every entrance, with the state label taken from getStatusText.
        Analytics.logEventWithKeyValues("Security_PageHome_Viewed", "status", getStatusText());
    }

    /**
     * Maps the security state to an analytics label. Each comparison calls getSecurityState again,
     * which recomputes it from stored scan data and the clock; the empty string is returned when
     * none of the four comparisons matches.
     */
    private static String getStatusText() {
        String type = "";

        if (SecurityUtils.getSecurityState() == SecurityUtils.SECURITY_STATE_NEVERSCAN) {
            type = "Never Scanned";
        } else if (SecurityUtils.getSecurityState() == SecurityUtils.SECURITY_STATE_DANGER) {
            type = "Issues";
        } else if (SecurityUtils.getSecurityState() == SecurityUtils.SECURITY_STATE_NEEDUPDATE) {
            type = "VirusUpdated";
        } else if (SecurityUtils.getSecurityState() == SecurityUtils.SECURITY_STATE_SAFE) {
            type = "Safe";
        }
        return type;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_security, null);
        this.shieldView = (SecurityShieldView) this.rootView.findViewById(R.id.security_scan_circle);

        this.scanDescriptionLayout = (RelativeLayout) this.rootView.findViewById(R.id.scan_description_layout);
        this.hintTextView = (TextView) this.rootView.findViewById(R.id.scan_hint);
        this.scanButton = (FlashButton) this.rootView.findViewById(R.id.scan_button);

        this.neverScanLayout = (RelativeLayout) this.rootView.findViewById(R.id.scan_description_neverscan_layout);
        this.dangerLayout = (RelativeLayout) this.rootView.findViewById(R.id.scan_description_danger_layout);
        this.needUpdateLayout = (RelativeLayout) this.rootView.findViewById(R.id.scan_description_needupdate_layout);
        this.safeLayout = (RelativeLayout) this.rootView.findViewById(R.id.scan_description_safe_layout);

        // One handler shared by the scan button and the optional shield listener, so both targets
        // behave the same apart from the event they log.
        final View.OnClickListener scanClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if (activity != null) {
                    // The first scan tap of the session gets the animated move to the scan screen;
                    // later taps go straight to the results or promote screens.
                    if (!SecurityProvider.hasScannedAppInSession(activity)) {

                        SecurityProvider.setScanStartTime(AppFramework.getContext(), System.currentTimeMillis());
                        // Move and scale the shield to its place on the scan screen
                        int screenHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight();
                        int screenWidth = DisplayUtils.getScreenWidth();
                        float shieldScale = 0.72f;
                        float shieldOriginalWidth = shieldScale * (float) activity.getResources().getFraction(R.fraction.circle_diameter, screenWidth, 1);
                        float shieldFinalWidth = 0.64F * (float) activity.getResources().getFraction(R.fraction.scan_shield_outer_width_percent, screenWidth, 1);
                        // Ratio of the shield's width on the scan screen to its width here. For
                        // example, an original width of 400 px and a final width of 500 px give
                        // 1.25, and the out animation scales toward that.
                        final float scanShieldScale = shieldFinalWidth / shieldOriginalWidth;

                        float marginTop = (float) activity.getResources().getFraction(R.fraction.scan_shield_margin_top_percent, screenHeight, 1);
                        float outerHeight = (float) activity.getResources().getFraction(R.fraction.scan_shield_outer_height_percent, screenHeight, 1) / 2F;
                        float innerHeight = 0.03F * (float) activity.getResources().getFraction(R.fraction.scan_shield_outer_width_percent, screenWidth, 1);
                        // Target vertical center: the top margin, plus half the outer shield
                        // height, plus 3 percent of the outer width.
                        float scanShieldNewTop = marginTop + outerHeight + innerHeight;

                        // Current vertical center of the shield: toolbar height, plus tab layout
                        // height, plus the shield's top within its parent, plus half the circle
                        // diameter.
                        float scanShieldOriginTop = (float) activity.getResources().getDimensionPixelSize( R.dimen.height_toolbar) +
                                (float) activity.getResources().getDimensionPixelSize(R.dimen.height_tab_layout_with_icon) +
                                (float) shieldView.getTop() +
                                (float) activity.getResources().getFraction(R.fraction.circle_diameter, screenWidth, 1) / 2.0F;

                        float centerOffset = (float) activity.getResources().getFraction(R.fraction.circle_diameter, screenWidth, 1) * 0.04F;
                        // Distance the shield must travel, after a correction of 4 percent of the
                        // diameter. For example, a target of 700 px, an origin of 600 px and an
                        // offset of 20 px give 80 px, which is a move down.
                        final float shieldTranslation = scanShieldNewTop - (scanShieldOriginTop + centerOffset);
                        shieldView.setOutAnimationEndListener(new SecurityShieldView.OutAnimationListener() {
                            @Override
                            public final void onOutAnimationEnd() {
                                // Hidden once faded out. onResume() later restores their transforms and
                                // alpha, but not their visibility.
                                hintTextView.setVisibility(View.INVISIBLE);
                                scanButton.setVisibility(View.INVISIBLE);
                                scanDescriptionLayout.setVisibility(View.INVISIBLE);

                                // The scan screen opens only after the shield reaches its final
                                // position, with the app-scan extra set to true. Both transition
                                // animations are set to none so the screen appears right where the
                                // shield stopped.
                                Intent scanIntent = new Intent(activity, SecurityScanActivity.class);
                                scanIntent.putExtra("EXTRA_IS_SCAN_APP", true);
                                startActivity(scanIntent);
                                activity.overridePendingTransition(R.anim.none, R.anim.none);
                            }

                            @Override
                            public final void onOutAnimationProgress(float progress) {
                                hintTextView.setTranslationY(-progress * activity.getResources().getDimensionPixelSize(R.dimen.app_bar_disappear_translation));
                                hintTextView.setAlpha(1 - progress);

                                scanButton.setTranslationY(-progress * activity.getResources().getDimensionPixelSize(R.dimen.app_bar_disappear_translation));
                                scanButton.setAlpha(1 - progress);

                                scanDescriptionLayout.setAlpha(1 - progress);
                                activity.setAppBarOffset(progress);

                                shieldView.setScaleX((scanShieldScale - 1F) * progress + 1F);
                                shieldView.setScaleY((scanShieldScale - 1F) * progress + 1F);

                                shieldView.setTranslationY(shieldTranslation * progress);
                                // The description layout moves by the same amount as the shield,
                                // so the two stay aligned while the shield grows.
                                scanDescriptionLayout.setTranslationY(shieldTranslation * progress);
                            }
                        });

                        // Starts the shield animation whose progress and end callbacks, registered
                        // just above, drive this transition.
                        shieldView.startScanFinishedAnimation();
                    } else {

                        if (SecurityUtils.getSecurityState() == SecurityUtils.SECURITY_STATE_SAFE) {
                            // In the safe state the promote ad screen is tried first. Only if that
                            // call returns false is the promote list opened, with the same toolbar
                            // title, title, subtitle and entrance type 2.
                            if (!PromoteHelper.tryToStartPromoteAdActivity2(activity, 2, activity.getString(R.string.security_scan_result_done_tool_bar_title),
                                    activity.getString(R.string.security_scan_result_done_title), activity.getString(R.string.security_scan_result_done_subtitle))) {
                                Intent intent = new Intent(activity, PromoteListActivity.class);
                                intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", activity.getString(R.string.security_scan_result_done_tool_bar_title));
                                intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", activity.getResources().getColor(R.color.primary_blue));
                                intent.putExtra("EXTRA_KEY_LABEL_TITLE", activity.getString(R.string.security_scan_result_done_title));
                                intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", activity.getString(R.string.security_scan_result_done_subtitle));
                                intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 2);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(activity, ScanResultActivity.class);
                            intent.putExtra("EXTRA_KEY_VIRUS_TYPE", 0);
                            // Marks the result screen as the first scan when the provider has no
                            // record of any earlier scan.
                            intent.putExtra("EXTRA_KEY_IS_FIRST_SCAN", !SecurityProvider.hasEverScanned(AppFramework.getContext()));
                            startActivity(intent);
                        }
                    }
                }
            }
        };

        this.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The click is logged with the current state label before the shared handler runs.
                Analytics.logEventWithKeyValues("Security_PageHome_BtnScan_Clicked", "status", getStatusText());
                scanClickListener.onClick(view);
            }
        });

        // Shield taps scan only when the remote config value is true; the default is false, so the
        // shield gets no click listener when the value is missing.
        if (RemoteConfig.getBoolean(false, new String[]{"Application", "Modules", "Security", "WhetherPieChartCanBeClicked"})) {
            this.shieldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Analytics.logEventWithKeyValues("Security_PageHome_Shield_Clicked", "status", getStatusText());
                    scanClickListener.onClick(view);
                }
            });
        }

        return this.rootView;
    }

    /**
     * Points stateTextView and stateHintTextView at the pair of views for the given state. The
     * danger state uses the issue-count and quantifier views. An unknown state, or a call before
     * the view exists, leaves the previous references in place.
     */
    public final void updateStateViews(int state) {
        if (this.rootView != null) {
            switch (state) {
                case SecurityUtils.SECURITY_STATE_SAFE:
                    this.stateTextView = (TextView) this.rootView.findViewById(R.id.security_state_safe);
                    this.stateHintTextView = (TextView) this.rootView.findViewById(R.id.security_state_hint_safe);
                    break;
                case SecurityUtils.SECURITY_STATE_NEEDUPDATE:
                    this.stateTextView = (TextView) this.rootView.findViewById(R.id.security_state_needupdate);
                    this.stateHintTextView = (TextView) this.rootView.findViewById(R.id.security_state_hint_needupdate);
                    break;
                case SecurityUtils.SECURITY_STATE_DANGER:
                    this.stateTextView = (TextView) this.rootView.findViewById(R.id.security_issues_danger);
                    this.stateHintTextView = (TextView) this.rootView.findViewById(R.id.security_state_quantifier_danger);
                    break;
                case SecurityUtils.SECURITY_STATE_NEVERSCAN:
                    this.stateTextView = (TextView) this.rootView.findViewById(R.id.security_state_neverscan);
                    this.stateHintTextView = (TextView) this.rootView.findViewById(R.id.security_state_hint_neverscan);
                    break;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Puts back the translation, alpha and scale changed by the scan out animation, so coming
        // back from the scan screen shows the normal layout.
        this.hintTextView.setTranslationY(0.0F);
        this.hintTextView.setAlpha(1.0F);
        this.scanButton.setTranslationY(0.0F);
        this.scanButton.setAlpha(1.0F);
        this.scanDescriptionLayout.setTranslationY(0.0F);
        this.scanDescriptionLayout.setAlpha(1.0F);
        this.shieldView.setScaleX(1.0F);
        this.shieldView.setScaleY(1.0F);
        this.shieldView.setTranslationY(0.0F);
        // The state is computed once and then used for the text views, the layout and the shield
        // color, so all of them agree.
        int state = SecurityUtils.getSecurityState();
        this.updateStateViews(state);
        if (this.rootView != null) {
            // All four description layouts are hidden first, so exactly one stays visible for each
            // known state.
            this.neverScanLayout.setVisibility(View.INVISIBLE);
            this.dangerLayout.setVisibility(View.INVISIBLE);
            this.needUpdateLayout.setVisibility(View.INVISIBLE);
            this.safeLayout.setVisibility(View.INVISIBLE);
            switch (state) {
                case SecurityUtils.SECURITY_STATE_SAFE:
                    this.safeLayout.setVisibility(View.VISIBLE);
                    // The hint text is the main hint plus how long ago the last scan was, for
                    // example one minute for 90 seconds.
                    this.hintTextView.setText(this.activity.getString(R.string.state_safe_main_hint) +
                            SecurityUtils.getTimeAgoText(System.currentTimeMillis() - SecurityProvider.getLastScanTime(AppFramework.getContext()), this.activity));
                    this.scanButton.setText(this.activity.getString(R.string.scan));
                    break;
                case SecurityUtils.SECURITY_STATE_NEEDUPDATE:
                    this.needUpdateLayout.setVisibility(View.VISIBLE);
                    this.hintTextView.setText(this.activity.getString(R.string.state_needupdate_main_hint) +
                            SecurityUtils.getTimeAgoText(System.currentTimeMillis() - SecurityProvider.getLastCheckedVirusDbUpdateTime(this.activity), this.activity));
                    this.scanButton.setText(this.activity.getString(R.string.scan));
                    break;
                case SecurityUtils.SECURITY_STATE_DANGER:
                    this.dangerLayout.setVisibility(View.VISIBLE);
                    int danger = SecurityUtils.getDangerCount();
                    // stateTextView was just pointed at the danger count view by updateStateViews,
                    // which runs under the same non-null rootView condition.
                    this.stateTextView.setText(Integer.valueOf(danger).toString());
                    // A count of exactly 1 picks the singular subtitle; every other count,
                    // including 0, picks the plural one.
                    if (danger == 1) {
                        this.stateHintTextView.setText(this.activity.getString(R.string.state_danger_main_subtitle));
                    } else {
                        this.stateHintTextView.setText(this.activity.getString(R.string.state_danger_main_subtitle_plural));
                    }
                    this.hintTextView.setText(this.activity.getString(R.string.state_danger_main_hint));
                    // In the danger state the button reads resolve instead of scan.
                    this.scanButton.setText(this.activity.getString(R.string.resolve));
                    break;
                case SecurityUtils.SECURITY_STATE_NEVERSCAN:
                    this.neverScanLayout.setVisibility(View.VISIBLE);
                    this.hintTextView.setText(this.activity.getString(R.string.state_neverscan_main_hint));
                    this.scanButton.setText(this.activity.getString(R.string.scan));
                    break;
            }
            this.shieldView.setSecurityColor(SecurityUtils.getSecurityColor(state, activity));
        }
        // Plays the entrance only for the visible page; a page that becomes visible later gets it
        // from setUserVisibleHint.
        if (getUserVisibleHint()) {
            playEntranceAnimation();
        }
    }


    @Override
    public final void onDestroyView() {
        // The shield's listeners are cleared so that it holds no callbacks into this fragment's
        // views once they are gone.
        if (this.shieldView != null) {
            this.shieldView.setArcAnimationEndListener(null);
            this.shieldView.setOutAnimationEndListener(null);
        }
        super.onDestroyView();
    }
}
