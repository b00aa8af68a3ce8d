/*
 * Implements the full-screen lock overlay that is laid over a protected app through WindowManager
 * and asks for a pattern or PIN before the app can be used. The constructor only prepares window
 * parameters; onFinishInflate must run before anything else, because it looks up the child views,
 * wires the pattern, PIN keyboard and indicator listeners, and builds the settings popup and the
 * card pager. Each entry is compared with the stored gesture or PIN from AppLockProvider. A match
 * waits 200 ms and then either removes the window or hands off to the unlock listener. A miss
 * shakes a header view and counts toward showing the camera surface for an intruder photo. The
 * shown flag tracks whether the window is attached, and removeLockWindow clears it while releasing
 * ads, camera and panel state.
 */
package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.module.appprotect.AppLockManager;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLockFloatWindow extends RelativeLayout implements SnapSurfaceView.PhotoTakenListener {

    /**
     * Optional; when null a correct unlock removes this window directly, otherwise the listener is
     * called and this class leaves the window in place.
     */
    OnUnlockSuccessListener unlockSuccessListener;
    public ImageView backgroundCover;
    /**
     * Overlay above the background cover; it is hidden when no dominant color is known for the
     * protected app.
     */
    private View backgroundCoverUpCover;
    public ViewGroup titleAppArea;
    public ImageView titleAppIcon;
    public TextView titleAppName;
    public ViewGroup titleSelfArea;
    public LockPatternView patternView;
    public PINIndicatorView pinIndicatorView;
    public PINKeyboardView pinKeyboardView;

    private View rightUpperSettings;
    private RightUpperMenu rightUpperMenu;

    /**
     * Package whose lock this window shows; the icons, label, background color, toast reset and
     * intruder capture are all keyed by it, so it must be set before those run.
     */
    public String protectedPackageName;
    public PresentationPanelArea lockPanelArea;
    /**
     * Counts wrong entries only while intruder selfie is enabled; this class never resets it, so
     * it keeps counting across entries for the life of the instance.
     */
    public int failureCount = 0;
    public String label;
    SnapSurfaceView cameraSurface;
    /**
     * Loaded on the first wrong entry and then reused for all later shakes.
     */
    Animation shakeAnimation;
    /**
     * Created with the view, so the delayed unlock steps run on the thread that constructed it.
     */
    Handler handler = new Handler();
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * removeLockWindow acts only while this is true and clears it afterwards.
     */
    public AtomicBoolean shown;

    @SuppressWarnings("deprecation")
    public AppLockFloatWindow(final Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // A phone-type overlay window, which sits above other apps' activities.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Not focusable and not touch modal: the window never takes key focus, and touches
            // outside its bounds go to the windows behind it. Fullscreen and no-limits layout let
            // it extend under the status bar, and the translucent flags make the system bars
            // see-through.
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            Context appContext = AppFramework.getContext();
            // Starts from the display-metrics height, which can leave out the navigation bar area.
            int maxHeight = appContext.getResources().getDisplayMetrics().heightPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WindowManager appWindowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                Point realSize = new Point();
                // getRealSize reports the whole physical display including system decorations;
                // taking the larger value lets the overlay reach behind the navigation bar, e.g.
                // 1794 from metrics against 1920 real gives 1920.
                appWindowManager.getDefaultDisplay().getRealSize(realSize);
                if (realSize.y > maxHeight) maxHeight = realSize.y;
            }
            else {
                Resources resources = appContext.getResources();
                int navigationBarHeight = 0;
                if (AppLockExclusions.hasNavigationBar(appContext)) {
                    int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (id > 0) {
                        navigationBarHeight = resources.getDimensionPixelSize(id);
                    }
                    else {
                        id = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                        if (id > 0) {
                            navigationBarHeight = resources.getDimensionPixelSize(id);
                        }
                    }
                }
                if (navigationBarHeight != 0 && maxHeight % 10 != 0 && (maxHeight + navigationBarHeight) % 10 == 0) maxHeight += navigationBarHeight;
            }
            layoutParams.height = maxHeight;
            layoutParams.gravity = Gravity.TOP;
        }
        else {
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Before Lollipop the window simply fills its parent in both directions.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP;
        }

        // Starts false; the window counts as not shown until it has been attached.
        shown = new AtomicBoolean();
    }

    public static void setViewAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }

    /**
     * Logs one analytics event per checked entry, with InputResult set to Right or Wrong.
     */
    final void setUnlockFlurry(boolean result) {
        if (result) {
            Analytics.logEventWithKeyValues("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Right");
        }
        else {
            Analytics.logEventWithKeyValues("AppLock_PageUnlockOnOtherApp_InputPassword", "InputResult", "Wrong");
        }
    }

    public final void updateSettingsVisibility() {
        // Lock style 102 (PIN) without a forget-password verify type (-1) has no settings to show
        if (AppLockProvider.getLockStyle() == 102 && AppLockProvider.getForgetPasswordVerifyType() == -1) {
            rightUpperSettings.setVisibility(View.INVISIBLE);
        }
        else {
            rightUpperSettings.setVisibility(View.VISIBLE);
            // Also refreshes the popup's forget-password row, because the verify type may have
            // changed since the popup was built.
            rightUpperMenu.updateForgetPasswordItem();
        }
    }

    public final void removeLockWindow() {
        // Calls made after the window is removed do nothing, because shown is already false.
        if (shown.get()) {
            try {
                // Immediate removal detaches the view synchronously, before the release steps
                // below run.
                windowManager.removeViewImmediate(this);
            }
            catch (SecurityException | IllegalStateException e) {
                // On failure the method returns before clearing shown or releasing anything, so
                // the window still counts as shown and a later call tries again.
                e.printStackTrace();
                return;
            }
            lockPanelArea.adapter.releaseNativeAds();
            shown.set(false);
            if (cameraSurface != null) {
                cameraSurface.releaseCamera();
            }
            PresentationPanelArea.releaseState();
        }
    }

    public Drawable getBackgroundCoverDrawable() {
        // A cached color is used when present; only a cache miss calls getDominantColor.
        AppLockManager appLockManager = AppLockManager.getInstance();
        Integer cachedColor = appLockManager.mDominantColorCache.get(protectedPackageName);
        int dominantColor;
        if (cachedColor == null) {
            dominantColor = appLockManager.getDominantColor(protectedPackageName);
        }
        else {
            dominantColor = cachedColor;
        }
        // Transparent means no usable color: the dark blue resource is used instead and the
        // up-cover overlay is hidden. Any other color shows the overlay. This needs
        // onFinishInflate to have found backgroundCoverUpCover.
        if (dominantColor == Color.TRANSPARENT) {
            dominantColor = AppFramework.getContext().getResources().getColor(R.color.app_lock_dark_blue_background);
            backgroundCoverUpCover.setVisibility(View.INVISIBLE);
        }
        else {
            backgroundCoverUpCover.setVisibility(View.VISIBLE);
        }
        return new ColorDrawable(dominantColor);
    }

    public Drawable getPanelAppIcon() {
        // Returns null when the package is not installed; the exception is printed, not thrown, so
        // callers must handle null.
        Drawable actionBarIcon = null;
        try {
            actionBarIcon = AppFramework.getContext().getPackageManager().getApplicationIcon(protectedPackageName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return actionBarIcon;
    }

    public String getPanelAppName() {
        // The label comes from the installed-app cache, not from the package manager.
        return InstalledAppCache.getInstance().getLabel(protectedPackageName);
    }

    /**
     * Same lookup as getPanelAppIcon, with the same null result for an unknown package.
     */
    public Drawable getProtectedAppIcon() {
        Drawable applicationIcon = null;
        try {
            applicationIcon = AppFramework.getContext().getPackageManager().getApplicationIcon(protectedPackageName);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationIcon;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Every lookup here needs the inflated children, so this is the earliest point at which
        // the window can be wired.
        backgroundCover = (ImageView) findViewById(R.id.background_cover);
        backgroundCoverUpCover = findViewById(R.id.background_cover_up_cover);

        cameraSurface = (SnapSurfaceView) findViewById(R.id.camera_surface);
        // The window receives capture results and hides the camera surface again once a capture
        // ends.
        cameraSurface.setOnPhotoTakenListener(this);

        titleAppArea = (ViewGroup) findViewById(R.id.title_app_area);
        titleAppIcon = (ImageView) findViewById(R.id.title_app_icon);
        titleAppName = (TextView) findViewById(R.id.title_app_name);
        titleSelfArea = (ViewGroup) findViewById(R.id.title_self_area);

        patternView = (LockPatternView) findViewById(R.id.gesture_unlock_pattern_view);
        pinIndicatorView = (PINIndicatorView) findViewById(R.id.pin_indicator_normal_view);
        pinKeyboardView = (PINKeyboardView) findViewById(R.id.pin_keyboard_normal_view);
        // Pattern lines are white at alpha 0xB3, about 70% opaque.
        patternView.setLineColor(Color.argb(0xB3, 0xFF, 0xFF, 0xFF));
        patternView.setGestureFinishListener(new LockPatternView.OnPatternCompleteListener() {
            @Override public void onPatternComplete(int patternSize, String patternPwd) {
                if (patternSize < 4) // Fewer than 4 dots connected: treated as a wrong pattern
                {
                    // 3: error state
                    patternView.setDisplayMode(3);
                    // An empty pattern only shows the error state and logs a wrong entry; one to
                    // three dots also shake a header and count toward the intruder photo.
                    if (patternSize > 0) {
                        if (shakeAnimation == null) {
                            // The listener makes the panel unfocusable while shaking and restores
                            // focus when the shake ends.
                            shakeAnimation = AnimationUtils.loadAnimation(AppFramework.getContext(), R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                    lockPanelArea.setFocusable(false);
                                }

                                public void onAnimationEnd(Animation animation) {
                                    lockPanelArea.setFocusable(true);
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                        // On the first card the ad image and title shake; on any other card the
                        // visible header shakes, which is the app title if it is shown and
                        // otherwise the self title.
                        if (lockPanelArea.getAdsPagerCurrentItem() == 0) {
                            if (lockPanelArea.adImage != null) {
                                lockPanelArea.adImage.startAnimation(shakeAnimation);
                            }
                            if (lockPanelArea.adTitle != null) {
                                lockPanelArea.adTitle.startAnimation(shakeAnimation);
                            }
                        }
                        else if (titleAppArea.getVisibility() == View.VISIBLE) {
                            titleAppArea.startAnimation(shakeAnimation);
                        }
                        else {
                            titleSelfArea.startAnimation(shakeAnimation);
                        }

                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            failureCount++;
                            // Equality means the camera surface is shown once, on the exact
                            // failure that reaches the trigger count: with a count of 3 the third
                            // wrong entry shows it and the fourth does not.
                            if (failureCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(protectedPackageName);
                                cameraSurface.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                    setUnlockFlurry(false);
                }
                else if (patternPwd.equals(AppLockProvider.getUnlockGesture())) // Connected and match.
                {
                    // 2: success state
                    patternView.setDisplayMode(2);

                    // The 200 ms delay keeps the success state on screen before the window goes
                    // away or the listener runs.
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            // The manager's toast count for this package is reset on every
                            // successful unlock.
                            AppLockManager.getInstance().resetToastCount(protectedPackageName);
                            if (unlockSuccessListener == null) {
                                removeLockWindow();
                            }
                            else {
                                unlockSuccessListener.onUnlocked(protectedPackageName);
                            }
                        }
                    }, 200);
                    // Logged at once, not after the delay.
                    setUnlockFlurry(true);
                }
                else // Connected and doesn't match.
                {
                    // A pattern of four or more dots that doesn't match always shakes and counts,
                    // unlike the short-pattern branch, which does so only when at least one dot
                    // was drawn.
                    patternView.setDisplayMode(3);
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(AppFramework.getContext(), R.anim.left_right_shake);
                        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                lockPanelArea.setFocusable(false);
                            }

                            public void onAnimationEnd(Animation animation) {
                                lockPanelArea.setFocusable(true);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                  if (lockPanelArea.getAdsPagerCurrentItem() == 0) {
                        if (lockPanelArea.adImage != null) {
                            lockPanelArea.adImage.startAnimation(shakeAnimation);
                        }
                        if (lockPanelArea.adTitle != null) {
                            lockPanelArea.adTitle.startAnimation(shakeAnimation);
                        }
                    }
                    else if (titleAppArea.getVisibility() == View.VISIBLE) {
                        titleAppArea.startAnimation(shakeAnimation);
                    }
                    else {
                        titleSelfArea.startAnimation(shakeAnimation);
                    }

                    if (AppLockProvider.isIntruderSelfieEnabled()) {
                        failureCount++;
                        if (failureCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                            cameraSurface.setIntrudePackageName(protectedPackageName);
                            cameraSurface.setVisibility(View.VISIBLE);
                        }
                    }

                    setUnlockFlurry(false);
                }
            }
        });

        pinKeyboardView.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override public void onClickKeyboard(String keyValue) {
                // Each key press goes to the indicator, which reports a finished PIN through
                // onPINFinished below.
                pinIndicatorView.append(keyValue);
            }

            @Override public void onDeleteKeyboard() {
                // Delete clears the whole entry, not just the last digit.
                pinIndicatorView.clear();
            }
        });

        pinIndicatorView.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override public void onPINFinished(String pinText) {
                // Compared as an exact string with the stored PIN.
                if (pinText.equals(AppLockProvider.getUnlockPin())) {
                    // 2: success state
                    pinIndicatorView.setDisplayMode(2);

                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            AppLockManager.getInstance().resetToastCount(protectedPackageName);
                            if (unlockSuccessListener == null) {
                                removeLockWindow();
                            }
                            else {
                                unlockSuccessListener.onUnlocked(protectedPackageName);
                            }
                            // Cleared only after the unlock handling, so the digits stay visible
                            // during the success display; on a wrong PIN nothing here clears the
                            // indicator.
                            pinIndicatorView.clear();
                        }
                    }, 200);
                    setUnlockFlurry(true);
                }
                else // PIN doesn't match.
                {
                    // 3: error state
                    pinIndicatorView.setDisplayMode(3);
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(AppFramework.getContext(), R.anim.left_right_shake);
                        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                lockPanelArea.setFocusable(false);
                            }

                            public void onAnimationEnd(Animation animation) {
                                lockPanelArea.setFocusable(true);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }

                    if (lockPanelArea.getAdsPagerCurrentItem() == 0) {
                        if (lockPanelArea.adImage != null) {
                            lockPanelArea.adImage.startAnimation(shakeAnimation);
                        }
                        if (lockPanelArea.adTitle != null) {
                            lockPanelArea.adTitle.startAnimation(shakeAnimation);
                        }
                    }
                    else if (titleAppArea.getVisibility() == View.VISIBLE) {
                        titleAppArea.startAnimation(shakeAnimation);
                    }
                    else {
                        titleSelfArea.startAnimation(shakeAnimation);
                    }

                    if (AppLockProvider.isIntruderSelfieEnabled()) {
                        failureCount++;
                        if (failureCount == AppLockProvider.getIntruderSelfieTriggerCount()) {
                            cameraSurface.setIntrudePackageName(protectedPackageName);
                            cameraSurface.setVisibility(View.VISIBLE);
                        }
                    }
                    setUnlockFlurry(false);
                }
            }
        });

        View rightUppperCorner = findViewById(R.id.right_upper_corner);
        // The popup is built with the application context and drops down from the upper-right
        // corner view.
        rightUpperMenu = new RightUpperMenu(AppFramework.getContext(), rightUppperCorner);
        rightUpperSettings = findViewById(R.id.right_upper_settings);
        rightUpperSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rightUpperMenu.show();
            }
        });

        // Same rule as updateSettingsVisibility, but without refreshing the popup row, which the
        // RightUpperMenu constructor has already set.
        if (AppLockProvider.getLockStyle() == 102 && AppLockProvider.getForgetPasswordVerifyType() == -1) {
            rightUpperSettings.setVisibility(View.INVISIBLE);
        }
        else {
            rightUpperSettings.setVisibility(View.VISIBLE);
        }

        lockPanelArea = (PresentationPanelArea) findViewById(R.id.lock_panel_area);
        // Starts unfocusable; the shake listener turns focus on each time a shake ends.
        lockPanelArea.setFocusable(false);
        PresentationPanelArea panelArea = lockPanelArea;
        Context context = AppFramework.getContext();
        panelArea.pageListener = new PresentationPanelArea.PageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset) {
                // While dragging away from the first card the two headers cross-fade by the scroll
                // offset: at 0.25 the self title has alpha 0.75 and the app title 0.25. Nothing
                // fades while the app title is hidden.
                if (position == 0 && titleAppArea.getVisibility() == View.VISIBLE) {
                    AppLockFloatWindow.setViewAlpha(titleSelfArea, 1 - positionOffset);
                    AppLockFloatWindow.setViewAlpha(titleAppArea, positionOffset);
                }
            }

            @Override public void onPageSelected(int position) {
                // When a page settles, the fade snaps to its end state: page 0 shows only the self
                // title and any other page only the app title.
                if (titleAppArea.getVisibility() == View.VISIBLE) {
                    if (position == 0) {
                        setViewAlpha(titleAppArea, 0.0F);
                        setViewAlpha(titleSelfArea, 1.0F);
                    }
                    else {
                        setViewAlpha(titleAppArea, 1.0F);
                        setViewAlpha(titleSelfArea, 0.0F);

                    }
                }
            }
        };
        panelArea.adsPager = (ViewPager) panelArea.findViewById(R.id.lock_ads_pager);
        try {
            // Replace the pager's scroller through reflection
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // The replacement scroller uses the panel's shared interpolator; as an inner class it
            // is created through the panel instance.
            PresentationPanelArea.FixedDurationScroller scroller = panelArea.new FixedDurationScroller(context, PresentationPanelArea.scrollInterpolator);
            field.set(panelArea.adsPager, scroller);
        }
        catch (Exception e) {
            // If the field is missing or cannot be set, the error is printed and the pager keeps
            // its own scroller.
            e.printStackTrace();
        }
        panelArea.adapter = new CardPagerAdapter(context);
        panelArea.adsPager.setAdapter(panelArea.adapter);
        panelArea.adsPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // Keeps two cards alive on each side of the current one, so nearby cards are not rebuilt
        // while swiping.
        panelArea.adsPager.setOffscreenPageLimit(2);
        panelArea.adsPager.setPageMargin(panelArea.getResources().getDimensionPixelSize(R.dimen.ad_item_margin));
        panelArea.adsPager.setOnTouchListener(new PresentationPanelArea$2(panelArea));
        panelArea.adImage = (ImageView) panelArea.findViewById(R.id.lock_panel_app_icon);
        panelArea.adTitle = (TextView) panelArea.findViewById(R.id.lock_panel_app_name);
        panelArea.adsPager.setOnPageChangeListener(new PresentationPageListener(panelArea));

        // lastSelectedPage is static and holds the panel height, computed once from the screen
        // width and reused by later windows: a width of 1080 and padding of 40 give (1080 - 80) /
        // 1.48 = 675 pixels.
        if (PresentationPanelArea.lastSelectedPage <= 0) {
            WindowManager appWindowManager = (WindowManager) AppFramework.getContext().getSystemService("window");
            int horiPadding = panelArea.getResources().getDimensionPixelSize(R.dimen.ad_view_pager_padding);
            PresentationPanelArea.lastSelectedPage = (int) ((appWindowManager.getDefaultDisplay().getWidth() - horiPadding * 2) / 1.48F);
        }
        ViewGroup.LayoutParams params = panelArea.getLayoutParams();
        // The panel height follows that value, so the card area keeps a width-to-height ratio of
        // about 1.48 across the padded width.
        params.height = PresentationPanelArea.lastSelectedPage;
        panelArea.setLayoutParams(params);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the user to the home screen instead of to the locked app, and the event
            // is still passed on to the superclass.
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppFramework.getContext().startActivity(home);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnUnlockSuccessListener(OnUnlockSuccessListener listener) {
        // Passing null restores the default of removing the window on unlock.
        unlockSuccessListener = listener;
    }

    @Override public final void onPhotoSaved() {
        // The camera surface is hidden after every capture, whether it was saved or not.
        cameraSurface.setVisibility(INVISIBLE);
    }

    @Override public final void onPhotoFailed() {
        cameraSurface.setVisibility(INVISIBLE);
    }

    public interface OnUnlockSuccessListener {
        /**
         * Receives the package that was just unlocked; in that case this class does not remove the
         * window itself.
         */
        void onUnlocked(String protectedPackageName);
    }

    /**
     * Settings popup in the upper-right corner, with a show/hide toggle for the pattern path and
     * an optional forget-password row.
     */
    private final class RightUpperMenu {

        TextView patternVisibleText;
        View patternVisibleArea;
        PopupWindow popupWindow;
        View anchorView;

        public RightUpperMenu(Context context, View view) {
            // init
            popupWindow = new PopupWindow(View.inflate(context, R.layout.popup_window_layout, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // The last constructor argument makes the popup focusable; with outside touches
            // allowed and a background drawable set, a tap outside the popup dismisses it.
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Runs before the other rows are looked up, since it only touches the forget-password
            // row.
            updateForgetPasswordItem();
            patternVisibleArea = popupWindow.getContentView().findViewById(R.id.popup_window_item_pattern_visible_area);
            patternVisibleArea.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Flips the stored hide flag, applies it to the pattern view and relabels the
                    // row with the opposite action, then closes the popup.
                    if (AppLockProvider.isUnlockLineHide()) {
                        AppLockProvider.setUnlockLineHide(false);
                        patternView.setPathHide(false);
                        patternVisibleText.setText(AppFramework.getContext().getString(R.string.lock_activity_invisible_patterns));
                    }
                    else {
                        AppLockProvider.setUnlockLineHide(true);
                        patternView.setPathHide(true);
                        patternVisibleText.setText(AppFramework.getContext().getString(R.string.lock_activity_visible_patterns));
                    }

                    popupWindow.dismiss();
                }
            });
            patternVisibleText = (TextView) popupWindow.getContentView().findViewById(R.id.popup_window_item_pattern_visible_text_view);
            // The label offers the action opposite to the current setting: a hidden path shows the
            // visible-patterns text.
            if (AppLockProvider.isUnlockLineHide()) {
                patternVisibleText.setText(AppFramework.getContext().getString(R.string.lock_activity_visible_patterns));
            }
            else {
                patternVisibleText.setText(AppFramework.getContext().getString(R.string.lock_activity_invisible_patterns));
            }

            anchorView = view;
        }

        @SuppressWarnings("WeakerAccess")
        public final void updateForgetPasswordItem() {
            View forgetPasswordArea = popupWindow.getContentView().findViewById(R.id.popup_window_item_forget_password_area);
            // Verify types 1 and 2 show the row; any other value, including -1, removes it from
            // the layout.
            switch (AppLockProvider.getForgetPasswordVerifyType()) {
                case 1:
                case 2:
                    forgetPasswordArea.setVisibility(VISIBLE);
                    forgetPasswordArea.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // NEW_TASK is needed to start an activity from a non-activity context;
                            // CLEAR_TOP brings an existing SelfLockActivity to the top, and the
                            // boolean extra is passed as true.
                            AppFramework.getContext().startActivity(new Intent(AppFramework.getContext(), SelfLockActivity.class).putExtra
                                    ("INTENT_EXTRA_POP_FORGET_PASSWORD_DIALOG", true).addFlags(Intent
                                    .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            popupWindow.dismiss();
                        }
                    });
                    break;
                default:
                    forgetPasswordArea.setVisibility(GONE);
                    break;
            }
        }

        @SuppressWarnings("WeakerAccess")
        public final void show() {
            // 101: pattern lock, 102: PIN lock
            switch (AppLockProvider.getLockStyle()) {
                case 101:
                    patternVisibleArea.setVisibility(VISIBLE);
                    break;
                case 102:
                    patternVisibleArea.setVisibility(GONE);
                    break;
                // Any other style leaves the row's visibility as it was.
                default:
                    break;
            }
            // Drops below the anchor, shifted 180 dp to the left of its left edge.
            popupWindow.showAsDropDown(anchorView, -AppLockExclusions.dpToPx(180), 0);
        }

    }
}
