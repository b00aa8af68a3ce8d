/*
 * Runs an animated security scan of either installed apps or files, chosen by an intent extra, and
 * then opens a result page. onCreate starts the entrance and radar animations and registers a
 * callback with the shared scan manager. Per-item callbacks update the percent, the threat count
 * and the scan view color, and run the one-time privacy and protection checks at fixed
 * percentages. The final list callback stores the matching threats in SecurityInfoHolder and marks
 * the scan over. The scan view's finish listener then plays the reveal transition and calls
 * showResult, which launches the next screen and finishes; the visible and scanOver flags make
 * onStart do the same if the user left and came back.
 */
package com.bridazo.test.module.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.security.scanresult.ScanResultActivity;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.view.reveal.CircularRevealHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Scan screen. Fields below are shared between onCreate's callbacks, the lifecycle methods and the
 * check helpers, so the order in which callbacks arrive decides what the counters hold.
 */
public class SecurityScanActivity extends BaseDialogActivity {
    /**
     * Progress percent at which scanVirus runs, at most once per scan because of virusChecked.
     */
    private static final int VIRUS_SCAN_INDEX = 50;
    /**
     * Progress percent at which dismissDialog runs the privacy check, at most once because of
     * privacyChecked.
     */
    private static final int PRIVACY_SCAN_INDEX = 10;
    /**
     * Sent to ScanResultActivity: 0 after an app scan, 1 after a file scan.
     */
    public static final String EXTRA_KEY_VIRUS_TYPE = "EXTRA_KEY_VIRUS_TYPE";
    /**
     * Sent to ScanResultActivity as true only when SecurityProvider reports that no scan was ever
     * recorded.
     */
    public static final String EXTRA_KEY_IS_FIRST_SCAN = "EXTRA_KEY_IS_FIRST_SCAN";
    /**
     * Read everywhere with a default of true, so a launch without this extra scans apps; false
     * scans files.
     */
    public static final String EXTRA_IS_SCAN_APP = "EXTRA_IS_SCAN_APP";

    /**
     * Radar view; its ScanListener fires the final reveal transition, and onDestroy recycles its
     * bitmaps.
     */
    SecurityScanView scanView;

    /**
     * toolbar fades in on entry; popToolbar belongs to the result overlay and is moved during the
     * dismiss animation.
     */
    Toolbar toolbar, popToolbar;

    View revealLayout;
    View popBallContainer;
    View percentDescLayout;
    View bottomDescLayout;


    // True while the activity is started; animations and the result page only run then.
    boolean visible;
    View popDescLayout;

    ImageView shieldImage;
    TextView    stateTextView;
    private TextView privacyCountView;
    TextView antivirusCountView;
    TextView scanPackageText;

    private TextView percentText;

    private ImageView antivirusIcon, privacyIcon, antivirusPopIcon, privacyPopIcon, antivirusPopBg, privacyPopBg;
    private ValueAnimator pulseAnimator, rotateAnim;

    private RotatePointsView antivirusPointsView, privacyPointsView;

    private View antivirusBallContainer, privacyBallContainer;
    /**
     * Set by either onComplete or onSecurityInfoList; onStart uses it to jump straight to the
     * result after the user returns.
     */
    boolean scanOver = false;
    /**
     * Guard flags so dismissDialog and scanVirus each run only once, whichever callback reaches
     * them first.
     */
    boolean privacyChecked = false;
    boolean virusChecked = false;

    /**
     * Percent currently shown, so each new count animation starts from what the user sees rather
     * than from 0.
     */
    private int displayedCount = 0;
    private ValueAnimator countAnimator;
    private SecurityManager.SecurityResultListener scanCallback;
    /**
     * Created and acquired in onResume, released in onPause, so the screen stays bright only while
     * in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Counts scan threats plus one extra issue when real-time protection is off; isSafe needs it
     * to be 0.
     */
    int virusCount = 0;

    /**
     * Danger types switched on in remote config; used by shouldShowThreat when the larger engine
     * is off.
     */
    private List<String> virusTypes = new ArrayList<>();
    /**
     * Package names exempt from threat reporting; replaced in onCreate by the remote list, which
     * may be null.
     */
    private List<String> whiteList = new ArrayList<>();

    /**
     * Only used for the first-scan toast; onStop drops its pending message.
     */
    private Handler handler = new Handler();
    /**
     * Stays -1 until onCreate records the start time; the finish listener logs a duration only
     * when it is positive.
     */
    long scanStartTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_scan);
        final View rootView = findViewById(R.id.main_display_layout);
        // Below API 19 the whole layout is drawn in a software layer.
        if (Build.VERSION.SDK_INT < 19) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Only picks the toolbar title; scanAppMode below reads the same extra again to choose the
        // scan.
        boolean isScanApp = getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black_primary));
        toolbar.setTitle(isScanApp ? getString(R.string.security_appbar_title) : getString(R.string.filescan_appbar_title));
        Drawable backIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        backIcon.setColorFilter(getResources().getColor(R.color.black_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backIcon);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        popToolbar = (Toolbar) findViewById(R.id.pop_toolbar);
        popToolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        popToolbar.setTitle(getString(R.string.security_appbar_title));

        scanView = (SecurityScanView) findViewById(R.id.radar_scan_circle);

        // mutate() gives the copy its own state, so the white filter for the overlay toolbar does
        // not also tint the black back icon.
        Drawable popBackIcon = backIcon.getConstantState().newDrawable().mutate();
        popBackIcon.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        popToolbar.setNavigationIcon(popBackIcon);


        percentDescLayout = findViewById(R.id.percent_description_layout);
        percentText = (TextView) findViewById(R.id.percent);
        antivirusIcon = (ImageView) findViewById(R.id.ic_antivirus);
        privacyIcon = (ImageView) findViewById(R.id.ic_privacy);
        antivirusPopIcon = (ImageView) findViewById(R.id.ic_antivirus_in_pop);
        privacyPopIcon = (ImageView) findViewById(R.id.ic_privacy_in_pop);
        antivirusPopBg = (ImageView) findViewById(R.id.ic_antivirus_in_pop_bg);
        privacyPopBg = (ImageView) findViewById(R.id.ic_privacy_in_pop_bg);
        antivirusPointsView = (RotatePointsView) findViewById(R.id.antivirus_points_view);
        privacyPointsView = (RotatePointsView) findViewById(R.id.privacy_points_view);

        // Copies are mutated for the same reason: tinting them white leaves the shared ic_virus
        // and ic_privacy drawables untouched elsewhere.
        Drawable antivirusPopIconDrawable = getResources().getDrawable(R.drawable.ic_virus).getConstantState().newDrawable().mutate();
        Drawable privacyPopIconDrawable = getResources().getDrawable(R.drawable.ic_privacy).getConstantState().newDrawable().mutate();
        antivirusPopIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        privacyPopIconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        antivirusPopIcon.setImageDrawable(antivirusPopIconDrawable);
        privacyPopIcon.setImageDrawable(privacyPopIconDrawable);

        antivirusBallContainer = findViewById(R.id.antivirus_pop_ball_container);
        privacyBallContainer = findViewById(R.id.privacy_pop_ball_container);

        revealLayout = findViewById(R.id.reveal_layout);
        popBallContainer = findViewById(R.id.pop_ball_container);
        popDescLayout = findViewById(R.id.pop_description_layout);
        stateTextView = (TextView) findViewById(R.id.scan_result_state);
        shieldImage = (ImageView) findViewById(R.id.scan_result_shield);

        bottomDescLayout = findViewById(R.id.bottom_security_desc_layout);
        scanPackageText = (TextView) findViewById(R.id.scan_package_name);
        antivirusCountView = (TextView) findViewById(R.id.antivirus_count);
        privacyCountView = (TextView) findViewById(R.id.privacy_count);
        // Both counters start at zero; the scan callbacks, dismissDialog and scanVirus raise them
        // later.
        privacyCountView.setText(getString(R.string.scan_result_privacy_quantifier, 0));
        antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier, 0));

        // Start state for the entrance animation: toolbar hidden, both description layouts shifted
        // 100 px down and transparent.
        toolbar.setAlpha(0);
        percentDescLayout.setTranslationY(100);
        percentDescLayout.setAlpha(0);
        bottomDescLayout.setTranslationY(100);
        bottomDescLayout.setAlpha(0);

        // Entrance over 375 ms after a 100 ms delay; at fraction 0.5 both layouts sit 50 px low at
        // half alpha and the toolbar is half visible.
        ValueAnimator showContentAnim = ValueAnimator.ofFloat(0, 1f);
        showContentAnim.setDuration(375).setStartDelay(100);
        showContentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                float ratio = animation.getAnimatedFraction();
                percentDescLayout.setTranslationY((1 - ratio) * 100);
                percentDescLayout.setAlpha(ratio);
                bottomDescLayout.setTranslationY((1 - ratio) * 100);
                bottomDescLayout.setAlpha(ratio);
                toolbar.setAlpha(ratio);
            }
        });
        showContentAnim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        showContentAnim.start();

        // Single-value animator whose frames go to ScanRotationUpdateListener; 3,720,000 ms is 62
        // minutes of linear time, and onDestroy cancels it.
        rotateAnim = ValueAnimator.ofFloat(1f);
        rotateAnim.addUpdateListener(new ScanRotationUpdateListener(scanView, rotateAnim));
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(3720000).start();
        scanView.startPulseAnimation();
        // One-shot 1640 ms animation whose frames go to HollowShieldExpandUpdateListener at the
        // start of the scan.
        ValueAnimator scanStartAnim = ValueAnimator.ofFloat(0, 1f);
        scanStartAnim.addUpdateListener(new HollowShieldExpandUpdateListener(scanView));
        scanStartAnim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        scanStartAnim.setDuration(1640);
        scanStartAnim.start();

        // Called by the scan view when its scan animation ends; builds and plays the transition to
        // the result.
        scanView.setScanListener(new SecurityScanView.ScanListener() {
            @Override
            public void onScanFinished() {
                // Evaluated once and captured, so every animation callback and showResult use the
                // same verdict even if state changes mid-transition.
                final boolean safeState = isSafe();

                // When the activity is stopped, the reveal is skipped; hiding the rings and
                // logging still run, and onStart later shows the result if scanOver is set.
                if (visible) {
                    if (safeState) {
                        // SecurityUtils.getSecurityColor is called with 0 for safe states and 20
                        // for danger states throughout this class.
                        popBallContainer.setBackgroundColor(SecurityUtils.getSecurityColor(0, SecurityScanActivity.this));
                        stateTextView.setText(getString(R.string.state_safe_result_title));
                        stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scan_result_safe_text_size));
                    } else {
                        popBallContainer.setBackgroundColor(SecurityUtils.getSecurityColor(20, SecurityScanActivity.this));
                        stateTextView.setText(getString(R.string.state_danger_result_title));
                        stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.scan_result_state_in_top_text_size));
                    }

                    // The reveal must reach the far corner: the radius is the hypotenuse of the
                    // screen width and a vertical distance. When safe, that distance is the height
                    // below the shield's top margin minus half the description; otherwise it is
                    // the top margin plus half the shield height. Width 1080 and distance 1500
                    // give about 1848.
                    int scanViewHeight = DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight();
                    int scanViewWidth = DisplayUtils.getScreenWidth();
                    float finalRadius = (float) Math.hypot(scanViewWidth, safeState ? ((scanViewHeight - getResources().getFraction(R.fraction.scan_shield_margin_top_percent, scanViewHeight, 1)) - popDescLayout.getHeight() / 2) : (getResources().getFraction(R.fraction.scan_shield_outer_height_percent, scanViewHeight, 1) / 2f + getResources().getFraction(R.fraction.scan_shield_margin_top_percent, scanViewHeight, 1)));
                    // initRadius / finalRadius becomes the interpolator's plateau, so the animated
                    // fraction pauses at that share of the full radius. Example: 100 / 1000 gives
                    // a pause at 0.1.
                    float initRadius = getResources().getDimension(R.dimen.scan_popball_display_bound) / 2;

                    // Reveal centre is horizontally centred and half the description height above
                    // the container's bottom.
                    Animator popBallRevealAnimator = CircularRevealHelper.createCircularReveal(popBallContainer, popBallContainer.getWidth() / 2, popBallContainer.getHeight() - popDescLayout.getHeight() / 2, finalRadius, 2);
                    popBallRevealAnimator.setDuration(1400).setInterpolator(new ScanProgressInterpolator(initRadius / finalRadius));


                    // Vertical shift that moves the result layout up into the app bar in the
                    // danger case; it is also subtracted from the shield and text targets below to
                    // allow for that shift.
                    final float offsetY = getResources().getDimension(R.dimen.security_scan_result_appbar_height)
                            - getResources().getFraction(R.fraction.scan_shield_outer_width_percent, scanViewWidth, 1)
                            - getResources().getFraction(R.fraction.scan_shield_margin_top_percent, scanViewHeight, 1);
                    // Translations that move the shield and state text from their spot inside
                    // popDescLayout to the given top-bar margins, measured in the coordinates of
                    // their current layout.
                    final float shieldToX = getResources().getDimension(R.dimen.scan_result_shield_in_top_margin_left) - shieldImage.getLeft() - popDescLayout.getLeft();
                    final float shieldToY = getResources().getDimension(R.dimen.scan_result_shield_in_top_margin_top) - shieldImage.getTop() - popDescLayout.getTop() - offsetY;
                    final float stateToX = getResources().getDimension(R.dimen.scan_result_state_in_top_margin_left) - stateTextView.getLeft() - popDescLayout.getLeft();
                    final float stateToY = getResources().getDimension(R.dimen.scan_result_state_in_top_margin_top) - stateTextView.getTop() - popDescLayout.getTop() - offsetY;

                    // Animates revealLayout from 0 to offsetY when in danger; when safe both ends
                    // are 0, so only the update listener's side effects matter.
                    ValueAnimator dismissAnim = ObjectAnimator.ofFloat(revealLayout, "translationY", 0, safeState ? 0 : offsetY);
                    dismissAnim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                    // 1025 ms delay plus 375 ms duration ends together with the 1400 ms reveal.
                    dismissAnim.setDuration(375).setStartDelay(1025);
                    dismissAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            final float animPercent = animation.getAnimatedFraction();
                            // Safe: shield and text fade out while rising 80 px. Danger: they
                            // slide to their top-bar positions, e.g. at fraction 0.5 they have
                            // covered half of shieldToX/Y.
                            if (safeState) {
                                stateTextView.setAlpha(1 - animation.getAnimatedFraction());
                                stateTextView.setTranslationY(animPercent * -80);
                                shieldImage.setAlpha(1 - animation.getAnimatedFraction());
                                shieldImage.setTranslationY(animPercent * -80);
                            } else {
                                shieldImage.setTranslationX(animPercent * shieldToX);
                                shieldImage.setTranslationY(animPercent * shieldToY);
                                stateTextView.setTranslationX(animPercent * stateToX);
                                stateTextView.setTranslationY(animPercent * stateToY);
                            }

                            // Moves the overlay toolbar opposite to revealLayout: if revealLayout
                            // is at -200 px, popToolbar is at +200 px.
                            popToolbar.setTranslationY(-(float) animation.getAnimatedValue());
                            bottomDescLayout.setTranslationY(-100f * animation.getAnimatedFraction());
                            bottomDescLayout.setAlpha(1 - animation.getAnimatedFraction());
                        }
                    });

                    // Both description layouts pulse 1.0 to 1.2 and back over 375 ms.
                    ObjectAnimator popIconScaleXAnimator = ObjectAnimator.ofFloat(popDescLayout, "scaleX", 1.0f, 1.2f, 1.0f);
                    ObjectAnimator popIconScaleYAnimator = ObjectAnimator.ofFloat(popDescLayout, "scaleY", 1.0f, 1.2f, 1.0f);
                    ObjectAnimator percentIconScaleXAnimator = ObjectAnimator.ofFloat(percentDescLayout, "scaleX", 1.0f, 1.2f, 1.0f);
                    ObjectAnimator percentIconScaleYAnimator = ObjectAnimator.ofFloat(percentDescLayout, "scaleY", 1.0f, 1.2f, 1.0f);

                    AnimatorSet scaleAnimatorSet = new AnimatorSet();
                    scaleAnimatorSet.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                    scaleAnimatorSet.playTogether(popIconScaleXAnimator, popIconScaleYAnimator, percentIconScaleXAnimator, percentIconScaleYAnimator);

                    // Plays reveal, dismiss and pulse together; the set ends after the longest,
                    // 1400 ms.
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                            // Layout rules change at the start, before the first frame. Safe:
                            // addRule with 0 clears the bottom alignment and the description takes
                            // the shield's top margin and height percentages. Danger: the reveal
                            // layout is bottom-aligned to the percent layout. setLayoutParams then
                            // requests the new layout.
                            RelativeLayout.LayoutParams revealLayoutLayoutParams = (RelativeLayout.LayoutParams) revealLayout.getLayoutParams();
                            PercentRelativeLayout.LayoutParams popDescriptionLayoutParams = (PercentRelativeLayout.LayoutParams) popDescLayout.getLayoutParams();
                            if (safeState) {
                                revealLayoutLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                                popDescriptionLayoutParams.getPercentLayoutInfo().topMarginPercent = getResources().getFraction(R.fraction.scan_shield_margin_top_percent, 1, 0);
                                popDescriptionLayoutParams.getPercentLayoutInfo().heightPercent = getResources().getFraction(R.fraction.scan_shield_outer_height_percent, 1, 0);
                            } else {
                                revealLayoutLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.percent_description_layout);
                            }
                            revealLayout.setLayoutParams(revealLayoutLayoutParams);
                            popBallContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            // Checked again because the user may leave during the 1400 ms
                            // transition; in that case onStart shows the result instead.
                            if (visible) {
                                showResult(safeState);
                            }
                        }
                    });
                    animatorSet.playTogether(popBallRevealAnimator, dismissAnim, scaleAnimatorSet);
                    animatorSet.start();
                    // Hides the percent layout at once after 375 ms, when the pulse has finished.
                    percentDescLayout.animate().setDuration(0).alpha(0).setStartDelay(375).start();

                }
                // Set whether visible or not; the 400 ms ScanInvalidateListener animation then
                // runs on the scan view.
                scanView.ringsHidden = true;
                ValueAnimator securityInfoAnim = ValueAnimator.ofFloat(0, 1f);
                securityInfoAnim.addUpdateListener(new ScanInvalidateListener(scanView));
                securityInfoAnim.setDuration(400).start();

                if (scanStartTime > 0) {
                    // Whole seconds by integer division: 12,345 ms logs "12".
                    Long animDuration = (System.currentTimeMillis() - scanStartTime) / 1000;
                    Analytics.logEventWithKeyValues("Security_ScanningAnimation_Finished", "ScanningResult", isSafe() ? "Safe" : "Danger", "AnimationTimeLength", animDuration.toString());
                }
            }
        });
        antivirusPointsView.startRotationAnimation();
        privacyPointsView.startRotationAnimation();
        Analytics.logEvent("Security_ScanningAnimation_Started");
        scanStartTime = System.currentTimeMillis();
        // Scan icons pulse their alpha 1 to 0.5 to 1 every 800 ms without end until onDestroy
        // cancels it.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0.5f, 1.0f);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                antivirusIcon.setAlpha((float) animation.getAnimatedValue());
                privacyIcon.setAlpha((float) animation.getAnimatedValue());
            }
        });
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(800).start();
        final boolean scanAppMode = getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true);
        // Resets the shared scan state before the scan callbacks can start changing it.
        scanOver = false;
        privacyChecked = false;
        virusChecked = false;
        virusCount = 0;

        final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification with this fixed id when the scan screen opens.
        nm.cancel(665252);

        if (scanAppMode) {
            // App scans set the engine's ignore list from SecurityProvider before the scan starts,
            // so it is in place for the first result.
            SecurityManager.SecurityManagerHolder.getInstance().scanEngine.setIgnoreList(SecurityProvider.getAppIgnoreList2(this));
            scanCallback = new SecurityManager.SecurityResultListener() {
                @Override
                public void onSecurityInfo(final int currentValue, int totalValue, final HSSecurityInfo securityInfo) {
                    scanPackageText.setText(securityInfo.getLabel() + ": " + securityInfo.packageName);
                    // Integer percent: 37 of 120 gives 3700 / 120 = 30. totalValue must be
                    // nonzero. 100 is left to the completion callbacks so the count does not end
                    // early.
                    int percent = (currentValue * 100 / totalValue);
                    if (percent < 100) {
                        animateProgress(percent);
                    }
                    // Each step assigns rather than combines, so the value comes from the last
                    // step that ran in this call.
                    boolean hasResultChanged = false;
                    // A jump in progress, e.g. 5 to 60 percent, runs both checks in the same call,
                    // privacy first.
                    if (percent >= PRIVACY_SCAN_INDEX && !privacyChecked) {
                        hasResultChanged = dismissDialog();

                    }
                    if (percent >= VIRUS_SCAN_INDEX && !virusChecked) {
                        hasResultChanged = scanVirus();
                    }

                    if (shouldShowThreat(securityInfo)) {
                        hasResultChanged = true;
                        // Label uses the singular form for 1 and the plural form above 1.
                        virusCount++;
                        if (virusCount <= 1) {
                            antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier, virusCount));
                        } else {
                            antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier_plural, virusCount));
                        }
                        if (getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true)) {
                            SecurityUtils.recordScanCompleted(System.currentTimeMillis());
                            SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), virusCount);
                        }
                    }

                    // Danger color is applied when the count first reaches 1 in a call that
                    // changed the result; later threats keep the color.
                    if (virusCount == 1 && hasResultChanged) {
                        scanView.setTargetSecurityColor(SecurityUtils.getSecurityColor(20, SecurityScanActivity.this));
                    }
                }

                @Override
                public void onComplete() {
                    // Marks the scan over and finishes the counter; the timing of the last count
                    // follows the scan view's rotation (see animateProgress).
                    scanOver = true;
                    scanView.setSecurityScanOver(true);
                    animateProgress(100);
                }

                @Override
                public void onSecurityInfoList(final List<HSSecurityInfo> securityInfoList) {
                    scanOver = true;
                    scanView.setSecurityScanOver(true);
                    SecurityInfoHolder holder = SecurityInfoHolder.getInstance();
                    holder.virusAppList.clear();
                    for (HSSecurityInfo info : securityInfoList) {
                        if (shouldShowThreat(info)) {
                            holder.virusAppList.add(info);
                        }
                    }

                    // Runs any check the progress never reached, so both result balls are always
                    // shown before the result.
                    if (!privacyChecked) {
                        dismissDialog();
                    }

                    if (!virusChecked) {
                        scanVirus();
                    }

                    // Safe color only when isSafe holds; a danger color set earlier stays
                    // otherwise.
                    if (isSafe()) {
                        scanView.setTargetSecurityColor(SecurityUtils.getSecurityColor(0, SecurityScanActivity.this));
                    }
                    // Virus ball is shown as normal only when no issue was counted, including a
                    // disabled real-time protection.
                    animateResultBall(true, virusCount == 0 ? true : false);
                    animateProgress(100);
                    scanPackageText.animate().alpha(0f).setDuration(225).start();

                    // Records the completion time, the issue count and a session flag for app
                    // scans, or a session flag for file scans.
                    if (getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true)) {
                        SecurityUtils.recordScanCompleted(System.currentTimeMillis());
                        SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), virusCount);
                        SecurityProvider.setHasScannedAppInSession(SecurityScanActivity.this, true);
                    } else {
                        SecurityProvider.setHasScannedApkInSession(SecurityScanActivity.this, true);
                    }
                }
            };
            // App scans pass 1 to the scan manager; file scans below pass 2.
            SecurityManager.SecurityManagerHolder.getInstance().startScan(1, scanCallback);

        } else {
            // File scan mirrors the app scan but shows each file path and fills the holder's file
            // threat list.
            scanCallback = new SecurityManager.SecurityResultListener() {
                @Override
                public void onSecurityInfo(final int currentValue, int totalValue, final HSSecurityInfo securityInfo) {
                    scanPackageText.setText(securityInfo.filePath);
                    // Same integer percent as the app scan: totalValue must be nonzero.
                    int percent = (currentValue * 100 / totalValue);
                    if (percent < 100) {
                        animateProgress(percent);
                    }
                    boolean hasResultChanged = false;
                    if (percent >= PRIVACY_SCAN_INDEX && !privacyChecked) {
                        hasResultChanged = dismissDialog();

                    }
                    if (percent >= VIRUS_SCAN_INDEX && !virusChecked) {
                        hasResultChanged = scanVirus();
                    }

                    if (shouldShowThreat(securityInfo)) {
                        hasResultChanged = true;
                        virusCount++;
                        if (virusCount <= 1) {
                            antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier, virusCount));
                        } else {
                            antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier_plural, virusCount));
                        }
                        if (getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true)) {
                            SecurityUtils.recordScanCompleted(System.currentTimeMillis());
                            SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), virusCount);
                        }
                    }

                    if (virusCount == 1 && hasResultChanged) {
                        scanView.setTargetSecurityColor(SecurityUtils.getSecurityColor(20, SecurityScanActivity.this));
                    }
                }

                @Override
                public void onComplete() {
                    scanOver = true;
                    scanView.setSecurityScanOver(true);
                    animateProgress(100);
                }

                @Override
                public void onSecurityInfoList(final List<HSSecurityInfo> securityInfoList) {
                    // Final file result; clears and refills virusFileList with the filtered
                    // threats.
                    scanOver = true;
                    scanView.setSecurityScanOver(true);
                    SecurityInfoHolder holder = SecurityInfoHolder.getInstance();
                    holder.virusFileList.clear();
                    for (HSSecurityInfo info : securityInfoList) {
                        if (shouldShowThreat(info)) {
                            holder.virusFileList.add(info);
                        }
                    }

                    if (!privacyChecked) {
                        dismissDialog();
                    }

                    if (!virusChecked) {
                        scanVirus();
                    }

                    if (isSafe()) {
                        scanView.setTargetSecurityColor(SecurityUtils.getSecurityColor(0, SecurityScanActivity.this));
                    }
                    animateResultBall(true, virusCount == 0 ? true : false);
                    animateProgress(100);
                    scanPackageText.animate().alpha(0f).setDuration(225).start();

                    if (getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true)) {
                        SecurityUtils.recordScanCompleted(System.currentTimeMillis());
                        SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), virusCount);
                        SecurityProvider.setHasScannedAppInSession(SecurityScanActivity.this, true);
                    } else {
                        SecurityProvider.setHasScannedApkInSession(SecurityScanActivity.this, true);
                    }
                }
            };
            SecurityManager.SecurityManagerHolder.getInstance().startScan(2, scanCallback);
        }
        // Preloads promotion ads for entrance 2 after an app scan or 5 after a file scan.
        PromoteHelper.preLoadPromoteAds(scanAppMode ? 2 : 5);
        // First scan ever: the flag is stored at once, and a hint toast appears after 5 s unless
        // onStop removes it first.
        if (!SecurityUtils.getPrefs().getBoolean("PREF_KEY_HAS_SCANNED", false)) {
            SecurityUtils.getPrefs().putBoolean("PREF_KEY_HAS_SCANNED", true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SecurityScanActivity.this, R.string.scan_toast_for_wait, Toast.LENGTH_SHORT).show();
                }
            }, 5000);
        }

        // Keeps only the type names whose config value is true; every value must unbox to a
        // Boolean, otherwise the cast throws.
        Set<Map.Entry<String, Object>> types = RemoteConfig.getMap("Application", "Modules", "Security", "VirusType").entrySet();
        for (Map.Entry<String, Object> type : types) {
            if ((boolean) type.getValue()) {
                virusTypes.add(type.getKey());
            }
        }
        // Unchecked cast; the result may be null, which shouldShowThreat tolerates.
        whiteList = (List<String>) RemoteConfig.getList("Application", "Modules", "Security", "WhiteList");
        if (getIntent() != null) {
            // When opened from the system notification, clears it and logs the entry.
            boolean isFromNotification = getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false);
            if (isFromNotification) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(665252);
                Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Security");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches from the shared scan manager and the scan view, so no callback reaches this
        // activity after it is destroyed.
        SecurityManager.SecurityManagerHolder.getInstance().removeScanListener(scanCallback);
        scanView.scanListener = null;
        // Both animators would otherwise keep running: one repeats forever and the other lasts 62
        // minutes.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (rotateAnim != null) {
            rotateAnim.cancel();
        }
        // Recycles the scan view's bitmaps; the view must not draw with them after this.
        if (scanView.hollowBitmap != null) {
            scanView.hollowBitmap.recycle();
        }
        if (scanView.solidBitmap != null) {
            scanView.solidBitmap.recycle();
        }
        if (scanView.solidMaskBitmap != null) {
            scanView.solidMaskBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reopen from the notification is handled the same way as in onCreate; getIntent() is
        // not replaced, so the scan mode still comes from the first intent.
        if (intent != null) {
            boolean isFromNotification = intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false);
            if (isFromNotification) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(665252);
                Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "Security");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up arrow closes the screen; the scan listener is removed in onDestroy.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock from onResume; ON_AFTER_RELEASE lets the screen stay on a little after
        // release.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new bright-screen lock on each resume, paired with the release in onPause, keeps the
        // display on while the scan is watched.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SecurityScanActivity");
        wakeLock.acquire();

    }

    /**
     * Reveals one result ball: isVirus picks the virus ball or the privacy ball, and isNormal
     * picks the safe (0) or danger (20) color. It does nothing while the activity is stopped.
     */
    final void animateResultBall(boolean isVirus, final boolean isNormal) {
        if (visible) {
            final View ballContainer = isVirus ? antivirusBallContainer : privacyBallContainer;
            final ImageView popIcon = isVirus ? antivirusPopIcon : privacyPopIcon;
            final View popBg = isVirus ? antivirusPopBg : privacyPopBg;
            ballContainer.setBackgroundColor(SecurityUtils.getSecurityColor(isNormal ? 0 : 20, this));
            // Reveal stops at 90% of the width: a 200 px ball reveals to radius 90.
            final float finalRevealRadius = ballContainer.getWidth() * 0.9f / 2;
            // Centre y is height minus half height, which is the middle; for an odd height such as
            // 101 it is 101 - 50 = 51.
            Animator ballRevealAnimator = CircularRevealHelper.createCircularReveal(ballContainer, ballContainer.getWidth() / 2,
                    ballContainer.getHeight() - ballContainer.getHeight() / 2, finalRevealRadius, 2);
            ballRevealAnimator.setDuration(375).setInterpolator(new LinearInterpolator());
            ballRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    ((GradientDrawable) popBg.getBackground()).setColor(SecurityUtils.getSecurityColor(isNormal ? 0 : 20, SecurityScanActivity.this));
                    popBg.setVisibility(View.VISIBLE);
                    ballContainer.setBackgroundColor(0x0);

                }
            });
            // Icon pulses 1 to 1.2 to 1, starting 125 ms into the 375 ms reveal.
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(popIcon, "scaleX", 1.0f, 1.2f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(popIcon, "scaleY", 1.0f, 1.2f, 1.0f);
            AnimatorSet scaleAnim = new AnimatorSet();
            scaleAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
            scaleAnim.setStartDelay(125);
            scaleAnim.playTogether(scaleXAnim, scaleYAnim);
            AnimatorSet ballAnimatorSet = new AnimatorSet();
            ballAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // Container is made visible only when the set starts, so nothing shows before
                    // the reveal.
                    ballContainer.setVisibility(View.VISIBLE);
                }
            });
            ballAnimatorSet.playTogether(ballRevealAnimator, scaleAnim);
            ballAnimatorSet.start();
        }
    }

    /**
     * Decides whether a scan item counts as a threat. When the larger engine is off, a package on
     * the white list (case-insensitive) never counts. A nonzero dangerLevel is required; with the
     * engine on, that is enough, otherwise the danger type must match an enabled type ignoring
     * case, e.g. level 3 with type "X" counts only if "x" or "X" is enabled.
     */
    private boolean shouldShowThreat(HSSecurityInfo securityInfo) {
        if (!SecurityProvider.isHugeVirusEngineOpened2(this) && whiteList != null) {
            for (String path : whiteList) {
                if (path.equalsIgnoreCase(securityInfo.packageName)) {
                    return false;
                }
            }
        }
        if (securityInfo.dangerLevel != 0) {
            if (SecurityProvider.isHugeVirusEngineOpened2(this)) {
                return true;
            } else if (virusTypes != null) {
                for (String type : virusTypes) {
                    if (securityInfo.getDangerType().equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Animates the shown percent from displayedCount to progress, cancelling any running count
     * first so two animators never write the text.
     */
    private void animateProgress(int progress) {
        if (countAnimator != null) {
            countAnimator.cancel();
            countAnimator.removeAllUpdateListeners();
        }
        countAnimator = ValueAnimator.ofInt(displayedCount, progress);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                displayedCount = (int) animation.getAnimatedValue();
                percentText.setText(Integer.valueOf(displayedCount).toString());
            }
        });
        countAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 300 ms while scanning. Once over, the time is 1240 ms scaled by the remaining rotation,
        // e.g. rotate fraction 0.25 gives 930 ms, and 1.0 gives 0.
        countAnimator.setDuration(scanOver ? (long) (1240 * (1 - scanView.getRotateFraction())) : 300).start();
    }

    /**
     * Safe: try the promotion ad screen for entrance 5, and fall back to the promote list with the
     * same titles if it returns false. Danger: open the scan result page with the scan type and
     * first-scan flag. Either way the page opens with no transition and this activity finishes.
     */
    private void showResult(boolean isSafe) {
        if (isSafe) {
            if (!PromoteHelper.tryToStartPromoteAdActivity2(this, 5, getString(R.string.security_scan_result_done_tool_bar_title), getString(R.string.security_scan_result_done_title), getString(R.string.security_scan_result_done_subtitle))) {
                Intent intent = new Intent(this, PromoteListActivity.class);
                intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.security_scan_result_done_tool_bar_title));
                intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
                intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.security_scan_result_done_title));
                intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", getString(R.string.security_scan_result_done_subtitle));
                intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 5);
                startActivity(intent);
            }
        } else {
            Intent resultActivityIntent = new Intent(this, ScanResultActivity.class);
            resultActivityIntent.putExtra(EXTRA_KEY_VIRUS_TYPE, getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true) ? 0 : 1);
            resultActivityIntent.putExtra(EXTRA_KEY_IS_FIRST_SCAN, SecurityProvider.hasEverScanned(AppFramework.getContext()) ? false : true);
            startActivity(resultActivityIntent);
        }
        overridePendingTransition(R.anim.none, R.anim.none);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the scan finished while the user was away, the transition is skipped and the result
        // opens directly.
        visible = true;
        if (scanOver) {
            showResult(isSafe());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
        // Drops the pending first-scan toast so it never shows over another screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Privacy check. An issue exists when no password is set and app lock was never recommended,
     * or when apps are locked but usage access is still required.
     */
    final boolean dismissDialog() {
        privacyChecked = true;
        boolean hasResultChanged = false;

        final boolean hasPrivacyIssue = ((!AppLockProvider.isPasswordAlreadySet() && !SecurityProvider.isAppLockAlreadyRecommended(AppFramework.getContext())) || (AppLockProvider.getLockedAppCount() > 0 && PermissionUtils.isUsageAccessRequired()));
        if (hasPrivacyIssue) {
            hasResultChanged = true;
            // Stores the temporary issue flag that isSafe reads, and turns the radar to the danger
            // color.
            SecurityProvider.setHasTempPrivacyIssue(AppFramework.getContext(), true);
            privacyCountView.setText(getString(R.string.scan_result_privacy_quantifier, 1));
            scanView.setTargetSecurityColor(SecurityUtils.getSecurityColor(20, this));
            animateResultBall(false, false);
            if (getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true)) {
                SecurityUtils.recordScanCompleted(System.currentTimeMillis());
            }
        } else {
            SecurityProvider.setHasTempPrivacyIssue(AppFramework.getContext(), false);
            animateResultBall(false, true);
        }
        return hasResultChanged;
    }


    /**
     * Counts disabled real-time protection as one extra virus issue, raising the label and the
     * stored count for app scans; returns true only then.
     */
    final boolean scanVirus() {
        boolean hasResultChanged = false;
        virusChecked = true;

        if (!SecurityProvider.isRealTimeProtectionOpened2(this)) {
            hasResultChanged = true;
            virusCount++;
            if (virusCount <= 1) {
                antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier, virusCount));
            } else {
                antivirusCountView.setText(getString(R.string.scan_result_virus_quantifier_plural, virusCount));
            }
            if (getIntent().getBooleanExtra(EXTRA_IS_SCAN_APP, true)) {
                SecurityUtils.recordScanCompleted(System.currentTimeMillis());
                SecurityProvider.setVirusIssuesCount(AppFramework.getContext(), virusCount);
            }
        }
        return hasResultChanged;
    }

    /**
     * Safe needs no counted issues, no stored privacy issue and real-time protection on; the last
     * check is separate because scanVirus may not have run yet.
     */
    final boolean isSafe() {
        return virusCount == 0 && !SecurityProvider.hasTempPrivacyIssue(AppFramework.getContext()) && SecurityProvider.isRealTimeProtectionOpened2(this);
    }

    // Eases from 0 up to the plateau, holds it, then eases from the plateau up to 1.
    private final class ScanProgressInterpolator implements Interpolator {
        private float rampIn = 7.5f / 28f, rampOut = 7.5f / 28f;
        private float plateau;

        ScanProgressInterpolator(float plateau) {
            this.plateau = plateau;
        }

        @Override
        public final float getInterpolation(float x) {
            float result;
            if (x < rampIn) {
                // scaledX runs 1 to 2 across the ramp, so cos runs -1 to 1 and the result 0 to
                // plateau. With plateau 0.1 at half the ramp, cos(1.5π) = 0 gives 0.05.
                float scaledX = 1 / rampIn * x + 1;
                result = (float) ((Math.cos(scaledX * Math.PI) + 1) * plateau / 2);
            } else if (x >= 1 - rampOut) {
                // scaledX again runs 1 to 2 over the last ramp, taking the result from plateau to
                // exactly 1 at x = 1.
                float scaledX = 1 / rampOut * (x - 1) + 2;
                result = (float) ((Math.cos(scaledX * Math.PI) + 1) * (1 - plateau) / 2 + plateau);
            } else {
                result = plateau;
            }
            return result;
        }
    }

}
