/*
 * Runs the home screen: a swipe pager of up to three pages (security at index 0, clean at 1, boost
 * at 2), tied to a tab bar, to image titles in the toolbar and to a navigation drawer whose items
 * come from remote config. Selecting a page drives the toolbar title slide, the entry animations
 * of each page's text views and the tab icon highlight. All three read currentTab as the previous
 * page before highlightTab overwrites it. A drawer click is acted on only after the drawer has
 * closed. Back presses, onCreate and onResume decide when to show dialogs and promotions, using
 * counters kept in LocalStorage.
 */
package com.bridazo.test;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.commons.utils.MapUtils;
import com.bridazo.test.singleton.Singleton;
import com.bridazo.test.module.appprotect.AppLockHomeActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.cpucooler.CpuCoolerManager;
import com.bridazo.test.module.cpucooler.CpuDetailActivity;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.datamonitor.DataMonitorGuideActivity;
import com.bridazo.test.module.datamonitor.DataMonitorMainActivity;
import com.bridazo.test.module.datamonitor.DataMonitorManager;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostScanActivity;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.PromoteAdManager;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.promote.promotescreen.splash.ChargingSpreadActivity;
import com.bridazo.test.module.security.SecurityInfoHolder;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.module.security.SecurityScanActivity;
import com.bridazo.test.module.security.SecurityUtils;
import com.bridazo.test.module.security.scanresult.ScanResultActivity;
import com.bridazo.test.module.setting.SettingActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.module.whostealdata.WhoStealDataActivity;
import com.bridazo.test.ratealert.RateAlertDialog;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.upgrade.AdManagerDismissListener;
import com.bridazo.test.upgrade.AdManagerShowListener;
import com.bridazo.test.upgrade.UpdateClickListener;
import com.bridazo.test.upgrade.UpgradeAlert;
import com.bridazo.test.view.FlashButton;
import com.bridazo.test.view.TabIcon;
import com.bridazo.test.view.TouchableViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseDialogActivity {
    /**
     * Used only when the charging alert is dismissed and in onDestroy. Both that dismissal and
     * onDestroy stop it, and onDestroy checks it for null first.
     */
    com.bridazo.test.module.promote.promotescreen.splash.ChargingSpreadAnimator splashPromotion;
    FlashButton flashButton;
    /**
     * While true, a back press hides the charging alert instead of closing the drawer or counting
     * toward exit. It is cleared only at the end of that hide animation, so repeated presses
     * during the animation land in the same branch.
     */
    boolean chargingAlertShowing;
    /**
     * Page index of the highlighted tab: 0 security, 1 clean, 2 boost. onPageSelected reads it as
     * the page being left, and only highlightTab assigns it afterwards, so everything in that
     * callback that compares against it must run before highlightTab.
     */
    private int currentTab;
    private DrawerLayout drawerLayout;
    private RelativeLayout mainDisplayLayout;
    private AppBarLayout appBarLayout;

    private TouchableViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView speedTextImage;
    private ImageView spaceTextImage;
    private ImageView securityTextImage;
    /**
     * Kept so that a new toolbar title slide can cancel one still running. Without this, two
     * animators would write translation and alpha to the same image views at once.
     */
    private ValueAnimator tabAnimator;
    /**
     * Page fragments keyed by pager index. The pager adapter's getItem and getCount read this
     * array directly, and onPageSelected casts its entries to their concrete fragment types to
     * animate their views.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Icon for each sidebar item, keyed by the numeric ID that the remote config item map carries
     * under "ID". onCreate unboxes the looked-up value, so an ID configured remotely but absent
     * here makes that unboxing throw a NullPointerException.
     */
    private Map<Integer, Integer> sideBarIconResIds = new HashMap<Integer, Integer>() {
        {
            put(1, R.drawable.remove_ads);
            put(2, R.drawable.app_locker);
            put(6, R.drawable.max_boost);
            put(8, R.drawable.battery_saver);
            put(9, R.drawable.phone_cooler);
            put(10, R.drawable.scan_files);
            put(11, R.drawable.data_monitor);
            put(12, R.drawable.who_steal_data);
            put(13, R.drawable.feed_back);
            put(14, R.drawable.settings);
            put(16, R.drawable.about);
        }
    };
    /**
     * LocalStorage key per sidebar item ID. A stored true means the user has already opened that
     * item, so its red dot stays hidden on later launches.
     */
    private Map<Integer, String> redDotPrefKeyMap = new HashMap<Integer, String>() {
        {
            put(1, "PREF_KEY_REMOVE_ADS_RED_DOT_CLICKED");
            put(2, "PREF_KEY_APP_LOCKER_RED_DOT_CLICKED");
            put(6, "PREF_KEY_MAX_BOOST_RED_DOT_CLICKED");
            put(8, "PREF_KEY_BATTERY_SAVER_RED_DOT_CLICKED");
            put(9, "PREF_KEY_PHONE_COOLER_RED_DOT_CLICKED");
            put(10, "PREF_KEY_SCAN_FILES_RED_DOT_CLICKED");
            put(11, "PREF_KEY_DATA_MONITOR_RED_DOT_CLICKED");
            put(12, "PREF_KEY_WHO_STEAL_MY_DATA_RED_DOT_CLICKED");
            put(13, "PREF_KEY_FEED_BACK_RED_DOT_CLICKED");
            put(14, "PREF_KEY_SETTINGS_RED_DOT_CLICKED");
            put(16, "PREF_KEY_ABOUT_RED_DOT_CLICKED");
        }
    };
    /**
     * LocalStorage key per sidebar item ID for the red title text, with the same meaning as
     * redDotPrefKeyMap: a stored true means the highlight was already consumed by a click.
     */
    private Map<Integer, String> textRedColorPrefKeyMap = new HashMap<Integer, String>() {
        {
            put(1, "PREF_KEY_REMOVE_ADS_TEXT_RED_COLOR_CLICKED");
            put(2, "PREF_KEY_APP_LOCKER_TEXT_RED_COLOR_CLICKED");
            put(6, "PREF_KEY_MAX_BOOST_TEXT_RED_COLOR_CLICKED");
            put(8, "PREF_KEY_BATTERY_SAVER_TEXT_RED_COLOR_CLICKED");
            put(9, "PREF_KEY_PHONE_COOLER_TEXT_RED_COLOR_CLICKED");
            put(10, "PREF_KEY_SCAN_FILES_TEXT_RED_COLOR_CLICKED");
            put(11, "PREF_KEY_DATA_MONITOR_TEXT_RED_COLOR_CLICKED");
            put(12, "PREF_KEY_WHO_STEAL_MY_DATA_TEXT_RED_COLOR_CLICKED");
            put(13, "PREF_KEY_FEED_BACK_TEXT_RED_COLOR_CLICKED");
            put(14, "PREF_KEY_SETTINGS_TEXT_RED_COLOR_CLICKED");
            put(16, "PREF_KEY_ABOUT_TEXT_RED_COLOR_CLICKED");
        }
    };
    private SidebarAdapter sideBarAdapter;
    /**
     * Set by the list item click and consumed by onDrawerClosed. It keeps drawer closes caused by
     * swipes or back presses from triggering navigation.
     */
    private boolean sideBarItemClicked = false;
    /**
     * Raw ListView position, which counts the header view. The adapter index is therefore this
     * value minus one.
     */
    private int selectedSideBarPosition;
    /**
     * Number of sidebar items currently showing a red dot or red title. When both counts reach
     * zero, the toolbar switches back to the plain navigation icon.
     */
    private int redDotCount = 0;
    private int textRedColorCount = 0;
    /**
     * Keys of items whose config does not ask for a red dot or red text. A background thread
     * stores false under each, so if a later config turns the flag on, the item shows it again.
     */
    private List<String> redDotPrefKeys;
    private List<String> textRedColorPrefKeys;

    /**
     * Created during construction, so it posts to the constructing thread's looper. onPause clears
     * everything queued on it, including the pending upgrade-alert check.
     */
    private Handler handler = new Handler();
    /**
     * True for three seconds after the first back press showed the quit toast. A second press in
     * that window exits.
     */
    private boolean exitTipShown = false;
    private Toolbar toolbar;
    /**
     * Built once on the first back press that hides the charging alert, then reused for every
     * later dismissal.
     */
    private AnimatorSet chargingAlertAnimator;

    // Slides the toolbar title of the selected page in and the previous one out.
    private void animateToolbarText(final ImageView showView, final ImageView hideView, final ImageView otherView,
                                    final int offset) {
        // Cancelling fires the old animator's end listener, which settles its views before the new
        // animation's start listener runs.
        if (tabAnimator != null) {
            tabAnimator.cancel();
        }
        // Progress from 0 to 1 is mapped onto both views. With an offset of 20dp, at fraction 0.5
        // the shown view sits at +10dp with alpha 0.5, and the hidden view sits at -10dp with
        // alpha 0.5.
        tabAnimator = ValueAnimator.ofFloat(0f, 1f);
        tabAnimator.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                showView.setTranslationX((1f - fraction) * offset);
                showView.setAlpha(fraction);
                hideView.setTranslationX(-offset * fraction);
                hideView.setAlpha(1f - fraction);
            }
        });
        // At start only the incoming view is made visible at alpha 0, and the third title is
        // hidden, so at most two titles are on screen. At end the outgoing views are hidden and
        // the incoming one is forced to full alpha, even after a cancel.
        tabAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.INVISIBLE);
                otherView.setVisibility(View.INVISIBLE);
                showView.setVisibility(View.VISIBLE);
                showView.setAlpha(1f);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                showView.setAlpha(0f);
                showView.setVisibility(View.VISIBLE);
                otherView.setVisibility(View.INVISIBLE);
            }
        });
        tabAnimator.start();
    }

    /**
     * Colours the tab's icon and title with the primary blue, plays an icon animation chosen by
     * the icon's type, and records the tab as current. onCreate sets the types per tab: 100 for
     * boost, 101 for clean, 102 for security.
     */
    private void highlightTab(int position) {
        View customTabView = tabLayout.getTabAt(position).getCustomView();
        TextView tabTitle = (TextView) customTabView.findViewById(R.id.title);
        TabIcon tabIcon = (TabIcon) customTabView.findViewById(R.id.tab_icon);
        tabIcon.setColor(tabIcon.getResources().getColor(R.color.primary_blue));
        tabIcon.paint.setColor(tabIcon.getResources().getColor(R.color.primary_blue));

        // A type outside 100 to 102 only gets the colour change, with no animation.
        switch (tabIcon.type) {
            case 100: {
                // The value runs 0, -80, 0 over 400ms with a linear interpolator, so the bounce
                // listener receives an upward move and a return.
                ValueAnimator translateUpAnim = ValueAnimator.ofFloat(0, -80, 0);
                translateUpAnim.setDuration(400).setInterpolator(new LinearInterpolator());
                translateUpAnim.addUpdateListener(new TabIcon.BounceListener(tabIcon));
                translateUpAnim.start();
                break;
            }
            case 101: {
                // The Y and X wobbles play together over 600ms. The X values are double the Y
                // values at each keyframe (10 against 20, -3 against -6).
                ValueAnimator wobbleYAnim = ValueAnimator.ofFloat(0, 10, 0, -3, 0);
                wobbleYAnim.setDuration(600).setInterpolator(new LinearInterpolator());
                wobbleYAnim.addUpdateListener(new TabIcon.WobbleYListener(tabIcon));
                ValueAnimator wobbleXAnim = ValueAnimator.ofFloat(0, 20, 0, -6, 0);
                wobbleXAnim.setDuration(600).setInterpolator(new LinearInterpolator());
                wobbleXAnim.addUpdateListener(new TabIcon.WobbleXListener(tabIcon));
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(wobbleYAnim, wobbleXAnim);
                animSet.start();
                break;
            }
            case 102: {
                // slide in
                ValueAnimator slideInAnim = ValueAnimator.ofFloat(0, TabIcon.slideDistance);
                slideInAnim.setDuration(300).setInterpolator(new LinearInterpolator());
                slideInAnim.addUpdateListener(new TabIcon.SlideInListener(tabIcon));

                // slide out
                float deltaX = TabIcon.endX - TabIcon.startX;
                float deltaY = TabIcon.endY - TabIcon.startY;
                // The slide-out runs from TabIcon.slideDistance to TabIcon.slideEnd over 300ms.
                // The listener receives the end-minus-start deltas on both axes.
                final ValueAnimator slideOutAnim = ValueAnimator.ofFloat(TabIcon.slideDistance, TabIcon.slideEnd);
                slideOutAnim.setDuration(300).setInterpolator(new LinearInterpolator());
                slideOutAnim.addUpdateListener(new TabIcon.SlideListener(tabIcon, deltaX, deltaY));
                // The slide-in animator is handed to the slide-out end listener rather than
                // started here, so the two play one after the other.
                slideOutAnim.addListener(new TabIcon.SlideEndListener(tabIcon, slideInAnim));
                slideOutAnim.start();
                break;
            }
        }
        tabTitle.setTextColor(DisplayUtils.getColor2(R.color.primary_blue));
        // Assigned last, after the animations are started, so callers that compare against the old
        // value must do so before calling this method.
        currentTab = position;
    }

    /**
     * Restores the idle colour on the tab's icon and title. No bounce or slide runs here.
     */
    private void unhighlightTab(int position) {
        View customTabView = tabLayout.getTabAt(position).getCustomView();
        TextView tabTitle = (TextView) customTabView.findViewById(R.id.title);
        TabIcon tabIcon = (TabIcon) customTabView.findViewById(R.id.tab_icon);
        tabIcon.setColor(tabIcon.getResources().getColor(R.color.tab_icon_color));
        tabIcon.paint.setColor(tabIcon.getResources().getColor(R.color.tab_icon_color));
        // The icon is redrawn with the new colour because no animator is started here to trigger a
        // redraw.
        tabIcon.invalidate();
        tabTitle.setTextColor(DisplayUtils.getColor2(R.color.tab_icon_color));
    }

    /**
     * Scales a fixed dimension by offset to slide the app bar up and fade it. For example, offset
     * 0.5 with a 100px dimension gives translation -50px and alpha 0.5. onResume resets both to
     * their rest values.
     */
    public final void setAppBarOffset(float offset) {
        float translation = -offset * getResources().getDimensionPixelSize(R.dimen.app_bar_disappear_translation);
        appBarLayout.setTranslationY(translation);
        appBarLayout.setAlpha(1f - offset);
    }

    /**
     * Back presses are handled in priority order: hide a visible charging alert, else close an
     * open drawer, else run the exit logic. The exit logic may show a questionnaire, show a quit
     * toast, or exit on a second press within three seconds.
     */
    @Override
    public void onBackPressed() {
        if (chargingAlertShowing) {
            if (chargingAlertShowing) {
                // The content view and its end values are captured once here. Later dismissals
                // reuse the same animator.
                if (chargingAlertAnimator == null) {
                    final View contentContainer = findViewById(R.id.charging_alert_content);

                    // The content slides down by its own measured height while fading out over
                    // 320ms.
                    ObjectAnimator contentTranslationY = ObjectAnimator.ofFloat(contentContainer, "translationY",
                            0f, contentContainer.getHeight());
                    ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(contentContainer, "alpha",
                            1f, 0f);

                    chargingAlertAnimator = new AnimatorSet();
                    chargingAlertAnimator.setDuration(320);
                    chargingAlertAnimator.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());
                    chargingAlertAnimator.playTogether(contentTranslationY, contentAlpha);

                    final View contentBackgroundContainer = findViewById(R.id.charging_alert_content_bg);

                    // Only after the slide finishes are the views hidden, the promotion stopped,
                    // the flash button halted and the flag cleared. A press during the animation
                    // therefore still reaches the isRunning check below.
                    chargingAlertAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            contentContainer.setVisibility(View.INVISIBLE);
                            contentBackgroundContainer.setVisibility(View.INVISIBLE);

                            splashPromotion.stop();
                            flashButton.flashing = false;
                            chargingAlertShowing = false;
                        }
                    });
                }

                // Prevents restarting the dismissal from the beginning when back is pressed again
                // while it is running.
                if (!chargingAlertAnimator.isRunning()) {
                    chargingAlertAnimator.start();
                }
            }
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            // An open drawer is closed first, so a back press never exits the activity while the
            // drawer is showing.
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Count of completed exits, stored in the "optimizer_main" storage. It is compared
            // with the remote ExitTimesShowDialog threshold to time the questionnaire.
            int exitTimes = LocalStorage.getInstance(this, "optimizer_main").getInt("PREF_KEY_APP_EXIT_TIME", 0);

            // The questionnaire appears when the next exit would reach the threshold. With
            // threshold 3 and a stored count of 2, this press shows the dialog and stores 3. That
            // press neither exits nor shows the toast.
            if (exitTimes + 1 == RemoteConfig.getInteger(new String[]{"Application", "Questionnaire",
                    "UsingQuestionnaire", "ExitTimesShowDialog"})
                    && RemoteConfig.getBoolean("Application", "Questionnaire", "UsingQuestionnaire", "WhetherShow")) {
                Analytics.logEvent("QuestionnaireAlert_Viewed");

                showDialog(new QuestionnaireDialog(this));
                // Advancing the count past the match point keeps the equality from holding again,
                // so the dialog shows once per threshold value.
                LocalStorage.getInstance(this, "optimizer_main").putInt("PREF_KEY_APP_EXIT_TIME", ++exitTimes);
            } else {
                if (exitTipShown) {
                    // Exits are counted only up to the threshold. With threshold 3, a stored 3
                    // becomes 4, and after that no further write occurs.
                    if (exitTimes <= RemoteConfig.getInteger(new String[]{"Application", "Questionnaire",
                            "UsingQuestionnaire", "ExitTimesShowDialog"})) {
                        LocalStorage.getInstance(this, "optimizer_main").putInt("PREF_KEY_APP_EXIT_TIME", ++exitTimes);
                    }

                    // The base implementation handles the actual exit once the second press
                    // arrives within the tip window.
                    super.onBackPressed();

                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        finish();
                    } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                        finish();
                    }

                } else {
                    // The first press only arms the exit tip and shows the quit toast. No exit
                    // happens.
                    exitTipShown = true;

                    Toast.makeText(getApplicationContext(), R.string.tip_quit_message, Toast.LENGTH_SHORT).show();
                    // Posted on a view rather than on handler, so the clear in onPause does not
                    // remove it. The tip window always closes after three seconds.
                    mainDisplayLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitTipShown = false;
                        }
                    }, 3000);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The toolbar shows per-page title images instead of the action bar title.
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's navigation button to the drawer. Registering it as a
        // drawer listener keeps its icon state in step with drawer slides.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);

        // Sync the drawer indicator with the current drawer state.
        toggle.syncState();

        ListView sideBarListView = (ListView) findViewById(R.id.left_side_bar);

        // The header is added as not selectable, and it shifts every adapter item down by one
        // ListView position.
        View view = LayoutInflater.from(this).inflate(R.layout.nav_header_main, sideBarListView, false);

        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.sidebar_background_image_view);
        backgroundImageView.setBackgroundDrawable(VectorDrawableCompat.create(getResources(), R.drawable.side_bar_background_2, null));
        sideBarListView.addHeaderView(view, null, false);

        List<SidebarAdapter.SidebarItem> sidebarItems = new ArrayList<>();
        // The config value is a list of groups, and each group is a list of item maps with keys
        // such as "ID", "Name", "RedDot" and "TextRedColor".
        List<?> allSidebarItems = RemoteConfig.getList("Application", "Modules", "SideBarItems");
        final LocalStorage storage = LocalStorage.getInstance(this, "optimizer_main");

        // Counts and reset lists are rebuilt from scratch on each onCreate, so a recreated
        // activity does not double count.
        redDotCount = 0;
        textRedColorCount = 0;
        redDotPrefKeys = new ArrayList<>();
        textRedColorPrefKeys = new ArrayList<>();
        for (int i = 0; i < allSidebarItems.size(); i++) {
            for (int j = 0; j < ((List) allSidebarItems.get(i)).size(); j++) {
                Map itemsMap = (Map) ((List) allSidebarItems.get(i)).get(j);
                // An item with ID 1 is never added to the sidebar list. For that item only the
                // Singleton holder's getInstance is called.
                if (((Integer) itemsMap.get("ID")).intValue() == 1) {
                    Singleton.Holder.getInstance();
                } else {
                    boolean showRedDot = false;
                    boolean showTextRedColor = false;
                    // A dot shows only when the config asks for one and the clicked key is not
                    // stored as true. For example, RedDot true with no stored key shows the dot
                    // and raises redDotCount to 1.
                    if (MapUtils.getBoolean(itemsMap, false, "RedDot")) {
                        if (!storage.getBoolean(redDotPrefKeyMap.get(itemsMap.get("ID")), false)) {
                            showRedDot = true;
                            redDotCount++;
                        } else {
                            showRedDot = false;
                        }
                    } else {
                        // Items whose config does not request a dot get their clicked key queued
                        // for reset, so a later config that sets RedDot shows the dot again.
                        redDotPrefKeys.add(redDotPrefKeyMap.get(itemsMap.get("ID")));
                    }
                    // The red title text follows the same rule as the dot, with its own key map
                    // and counter.
                    if (MapUtils.getBoolean(itemsMap, false, "TextRedColor")) {
                        if (!storage.getBoolean(textRedColorPrefKeyMap.get(itemsMap.get("ID")), false)) {
                            showTextRedColor = true;
                            textRedColorCount++;
                        } else {
                            showTextRedColor = false;
                        }
                    } else {
                        textRedColorPrefKeys.add(textRedColorPrefKeyMap.get(itemsMap.get("ID")));
                    }
                    // The item keeps the config's ID, which onDrawerClosed uses to pick the
                    // destination and the storage keys.
                    sidebarItems.add(new SidebarAdapter.SidebarItem(
                            sideBarIconResIds.get(itemsMap.get("ID")).intValue(),
                            MapUtils.getString(itemsMap, "Name"),
                            MapUtils.getInt(itemsMap, 0, "ID"),
                            showRedDot,
                            showTextRedColor));
                }
            }
            // An empty item separates consecutive groups but is not added after the last one. For
            // example, groups [[2, 6], [13, 14]] produce items 2, 6, separator, 13, 14.
            if (i != allSidebarItems.size() - 1) {
                sidebarItems.add(new SidebarAdapter.SidebarItem());
            }
        }

        // The reset writes run on a minimum-priority thread, so onCreate does not wait on storage.
        // The lists are filled before the thread starts and are not modified afterwards.
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String prefKey : redDotPrefKeys) {
                    storage.putBoolean(prefKey, false);
                }
                for (String prefKey : textRedColorPrefKeys) {
                    storage.putBoolean(prefKey, false);
                }
            }
        });
        newThread.setPriority(Thread.MIN_PRIORITY);
        newThread.start();

        sideBarAdapter = new SidebarAdapter(this, sidebarItems);
        sideBarListView.setAdapter(sideBarAdapter);

        // The click only records the position and closes the drawer. Navigation waits for
        // onDrawerClosed on the DrawerLayout.SimpleDrawerListener, which acts only while
        // sideBarItemClicked is set.
        sideBarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.logEventWithKeyValues("SideBar_SetItems_Location_Clicked",
                        "Location Number", String.valueOf(position));

                // Only the position is recorded and the drawer closed here. The onDrawerClosed
                // listener below does the work once the close animation ends.
                selectedSideBarPosition = position;
                sideBarItemClicked = true;
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // A red-dot variant of the navigation icon shows while any item still has an unseen dot or
        // red text.
        toolbar.setNavigationIcon(redDotCount == 0 && textRedColorCount == 0
                ? R.drawable.toolbar_navigation_icon
                : R.drawable.toolbar_navigation_red_dot_icon);
        // Logs drawer views and carries out the deferred sidebar navigation.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Analytics.logEvent("SideBar_Viewed");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The item's dot and red text are cleared once, a true value is stored under its
                // keys so they stay hidden on later launches, and the counts and toolbar icon are
                // updated. The flag is cleared at the end so later onDrawerClosed calls do nothing.
                if (sideBarItemClicked) {
                    // Subtracting one maps the ListView position past the header. Tapping the
                    // first item gives position 1, which is adapter index 0.
                    if (sideBarAdapter.getSidebarItem(selectedSideBarPosition - 1).showRedDot) {
                        sideBarAdapter.getSidebarItem(selectedSideBarPosition - 1).showRedDot = false;
                        sideBarAdapter.notifyDataSetChanged();
                        LocalStorage.getInstance(MainActivity.this, "optimizer_main")
                                .putBoolean(redDotPrefKeyMap.get(sideBarAdapter
                                        .getSidebarItem(selectedSideBarPosition - 1).itemId), true);
                        // Each item can be decremented only once, because its showRedDot flag is
                        // cleared in the same step.
                        redDotCount--;
                    }
                    if (sideBarAdapter.getSidebarItem(selectedSideBarPosition - 1).highlighted) {
                        sideBarAdapter.getSidebarItem(selectedSideBarPosition - 1).highlighted = false;
                        sideBarAdapter.notifyDataSetChanged();
                        LocalStorage.getInstance(MainActivity.this, "optimizer_main")
                                .putBoolean(textRedColorPrefKeyMap.get(sideBarAdapter
                                        .getSidebarItem(selectedSideBarPosition - 1).itemId), true);
                        textRedColorCount--;
                    }
                    toolbar.setNavigationIcon(redDotCount == 0 && textRedColorCount == 0
                            ? R.drawable.toolbar_navigation_icon
                            : R.drawable.toolbar_navigation_red_dot_icon);

                    Analytics.logEventWithKeyValues("SideBar_SetItems_Feature_Clicked",
                            "Feature Name", sideBarAdapter.getSidebarItem(selectedSideBarPosition - 1).title);

                    // Item IDs 2, 6, 8 to 14 and 16 each open a feature. Any other ID only updates
                    // the dot state and logs the click.
                    switch (sideBarAdapter.getSidebarItem(selectedSideBarPosition - 1).itemId) {
                        case 2:
                            // Without a password the app-lock guide opens instead, tagged with its
                            // entry source.
                            if (AppLockProvider.isPasswordAlreadySet()) {
                                startActivity(new Intent(MainActivity.this, AppLockHomeActivity.class));
                            } else {
                                startActivity(new Intent(MainActivity.this, GuideAppProtectedActivity.class)
                                        .putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "Resident entry"));
                            }
                            break;
                        case 6:
                            startActivity(new Intent(MainActivity.this, PowerBoostScanActivity.class));
                            break;
                        case 8:
                            startActivity(new Intent(MainActivity.this, BatterySaverScanActivity.class));
                            break;
                        case 9:
                            // When cooling is needed, a fresh scan result with at least one app
                            // goes straight to the detail screen with that app list. Otherwise a
                            // new scan starts. When cooling is not needed, a "done" result is
                            // shown instead.
                            CpuCoolerManager.getInstance();
                            if (CpuCoolerManager.needsCooling()) {
                                CpuCoolerManager.getInstance();
                                if (CpuCoolerManager.isScanResultExpired() == false
                                        && CpuCoolerManager.getInstance().appList.size() > 0) {
                                    Intent intent = new Intent(MainActivity.this, CpuDetailActivity.class);
                                    intent.putStringArrayListExtra("EXTRA_KEY_APP_LIST", (ArrayList) CpuCoolerManager.getInstance().appList);
                                    startActivity(intent);
                                } else {
                                    startActivity(new Intent(MainActivity.this, CpuScanActivity.class));
                                }
                            } else {
                                // A promotion ad screen is tried first for entrance type 3. Only
                                // if it cannot be shown does the promote list open with the same
                                // titles and colour.
                                boolean canShowPromoteAd = PromoteHelper.tryToStartPromoteAdActivity2(MainActivity.this,
                                        3,
                                        getString(R.string.cpucooler_appbar_title),
                                        getString(R.string.cpu_result_done_title),
                                        getString(R.string.cpu_result_done_subtitle_no_app));
                                if (canShowPromoteAd == false) {
                                    Intent intent = new Intent(MainActivity.this, PromoteListActivity.class);
                                    intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.cpucooler_appbar_title));
                                    intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
                                    intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.cpu_result_done_title));
                                    intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", getString(R.string.cpu_result_done_subtitle_no_app));
                                    intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 3);
                                    startActivity(intent);
                                }
                            }

                            break;
                        case 10:
                            // After a scan this session, a clean result (no virus files, real-time
                            // protection on, no temporary privacy issue) leads to the promotion
                            // "done" screen for entrance type 5. Any finding opens the scan result
                            // screen. Without a session scan, a full scan starts with app scanning
                            // off.
                            if (SecurityProvider.hasScannedApkInSession(MainActivity.this)) {
                                if (SecurityInfoHolder.getInstance().virusFileList.size() == 0
                                        && SecurityProvider.isRealTimeProtectionOpened2(MainActivity.this)
                                        && SecurityProvider.hasTempPrivacyIssue(com.tormerio.app.framework.AppFramework.getContext()) == false) {
                                    boolean canShowPromoteAd = PromoteHelper.tryToStartPromoteAdActivity2(MainActivity.this,
                                            5,
                                            getString(R.string.security_scan_result_done_tool_bar_title),
                                            getString(R.string.security_scan_result_done_title),
                                            getString(R.string.security_scan_result_done_subtitle));
                                    if (canShowPromoteAd == false) {
                                        Intent intent = new Intent(MainActivity.this, PromoteListActivity.class);
                                        intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", getString(R.string.security_scan_result_done_tool_bar_title));
                                        intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", getResources().getColor(R.color.primary_blue));
                                        intent.putExtra("EXTRA_KEY_LABEL_TITLE", getString(R.string.security_scan_result_done_title));
                                        intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", getString(R.string.security_scan_result_done_subtitle));
                                        intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 5);
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent newIntent = new Intent(MainActivity.this, ScanResultActivity.class);
                                    newIntent.putExtra("EXTRA_KEY_VIRUS_TYPE", 1);
                                    newIntent.putExtra("EXTRA_KEY_IS_FIRST_SCAN", !SecurityProvider.hasEverScanned(com.tormerio.app.framework.AppFramework.getContext()));
                                    startActivity(newIntent);
                                }
                            } else {
                                Intent intent = new Intent(MainActivity.this, SecurityScanActivity.class);
                                intent.putExtra("EXTRA_IS_SCAN_APP", false);
                                startActivity(intent);
                            }
                            break;
                        case 11:
                            // A monthly plan above zero means data monitoring is configured, so
                            // its main screen opens. Otherwise the setup guide opens.
                            if (DataMonitorManager.getMonthlyPlan() > 0L) {
                                startActivity(new Intent(MainActivity.this, DataMonitorMainActivity.class));
                            } else {
                                startActivity(new Intent(MainActivity.this, DataMonitorGuideActivity.class));
                            }

                            break;
                        case 12:
                            startActivity(new Intent(MainActivity.this, WhoStealDataActivity.class));
                            break;
                        case 13:
                            // The mailto link is built from the remote FeedBackURL value. If no
                            // app can handle it, a plain-text SENDTO with the address in
                            // EXTRA_EMAIL is tried. If that also finds no app, a toast reports
                            // that no email app was found.
                            String feedBackUrlKey = "FeedBackURL";
                            String adMailUrl = RemoteConfig.getString("Application", "Modules", feedBackUrlKey);
                            Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + adMailUrl));
                            if (!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                                startActivity(intent);
                            } else {
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{adMailUrl});
                                if (!getPackageManager().queryIntentActivities(sendIntent, 0).isEmpty()) {
                                    startActivity(sendIntent);
                                } else {
                                    String errorMessageFormat = getString(R.string.no_available_email_app_was_found);
                                    Toast.makeText(getApplicationContext(), errorMessageFormat, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        case 14:
                            startActivity(new Intent(MainActivity.this, SettingActivity.class));
                            break;
                        case 16:
                            startActivity(new Intent(MainActivity.this, AboutActivity.class));
                            break;
                    }
                    // Cleared after navigation, so a close caused later by a swipe or a back press
                    // does not reopen a feature.
                    sideBarItemClicked = false;
                }
            }
        });


        // Prepare fragment for ViewPager
        fragments = new SparseArray<>();
        // The remote HomePage value chooses the boost page. 0 selects the power-boost fragment and
        // 1 the normal memory-boost fragment. Any other value leaves index 2 empty, so the pager
        // gets two pages.
        switch (RemoteConfig.getInt(0, new String[]{"Application", "Modules", "BoostType", "HomePage"})) {
            case 0:
                fragments.put(2, new com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment());
                break;
            case 1:
                fragments.put(2, new com.bridazo.test.module.memoryboost.normalboost.MemoryBoostFragment());
                break;
        }
        fragments.put(1, new com.bridazo.test.module.junkclean.JunkMainFragment());
        fragments.put(0, new com.bridazo.test.module.security.SecurityFragment());


        viewPager = (TouchableViewPager) findViewById(R.id.viewpager);

        // A limit equal to the page count keeps every fragment alive while off-screen. Their views
        // can then be animated from onPageSelected.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The adapter reads pages and the count straight from the fragments array, so the page
        // order is the array's key order.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles match the page indices. An index with no case returns null.
                String title = null;
                switch (position) {
                    case 2:
                        title = getString(R.string.main_tab_boost);
                        break;
                    case 1:
                        title = getString(R.string.main_tab_clean);
                        break;
                    case 0:
                        title = getString(R.string.main_tab_security);
                        break;
                }
                return title;
            }
        });

        // On each page change the toolbar title slides, each page's text views are animated in or
        // hidden, and then the tabs are re-highlighted.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Slide the toolbar title to the selected page
                switch (position) {
                    // Moving to a lower index uses a positive offset, so the new title enters from
                    // the right. Moving to a higher index uses a negative one. For example, going
                    // from clean (1) to security (0) slides in by +20dp. Reselecting the current
                    // page animates nothing.
                    case 0:
                        if (currentTab == 1) {
                            animateToolbarText(securityTextImage, spaceTextImage, speedTextImage,
                                    DisplayUtils.dpToPixels(20));
                        } else if (currentTab == 2) {
                            animateToolbarText(securityTextImage, speedTextImage, spaceTextImage,
                                    DisplayUtils.dpToPixels(20));
                        }
                        break;
                    case 1:
                        if (currentTab == 2) {
                            animateToolbarText(spaceTextImage, speedTextImage, securityTextImage,
                                    DisplayUtils.dpToPixels(20));
                        } else if (currentTab == 0) {
                            animateToolbarText(spaceTextImage, securityTextImage, speedTextImage,
                                    -DisplayUtils.dpToPixels(20));
                        }
                        break;
                    case 2:
                        if (currentTab == 1) {
                            animateToolbarText(speedTextImage, spaceTextImage, securityTextImage,
                                    -DisplayUtils.dpToPixels(20));
                        } else if (currentTab == 0) {
                            animateToolbarText(speedTextImage, securityTextImage, spaceTextImage,
                                    -DisplayUtils.dpToPixels(20));
                        }
                        break;
                }

                // transit speed fragment
                if (fragments.get(2) instanceof com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment) {
                    com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment boostFragment =
                            (com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment) fragments.get(2);
                    // The boost fragment's views are null-checked because they may not exist yet
                    // when a page is first selected.
                    if (boostFragment.labelText != null && boostFragment.percentText != null
                            && boostFragment.storageDescText != null && boostFragment.unitText != null) {
                        if (position != 1 && position != 0) {
                            // Entering the boost page slides three groups of text in from -30dp
                            // over 375ms, with start delays of 50, 80 and 110ms for a staggered
                            // entrance.
                            int offset = -DisplayUtils.dpToPixels(30);
                            ValueAnimator firstAnim = ValueAnimator.ofFloat(offset, 0f);
                            firstAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            firstAnim.setStartDelay(50);
                            firstAnim.addUpdateListener(
                                    new com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment$2(boostFragment));
                            ValueAnimator secondAnim = ValueAnimator.ofFloat(offset, 0f);
                            secondAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            secondAnim.setStartDelay(80);
                            secondAnim.addUpdateListener(
                                    new com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment$6(boostFragment));
                            ValueAnimator thirdAnim = ValueAnimator.ofFloat(offset, 0f);
                            thirdAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            thirdAnim.setStartDelay(110);
                            thirdAnim.addUpdateListener(
                                    new com.bridazo.test.module.memoryboost.powerboost.BoostPageFragment$3(boostFragment));
                            AnimatorSet animSet = new AnimatorSet();
                            animSet.playTogether(firstAnim, secondAnim, thirdAnim);
                            animSet.start();
                        } else {
                            // Leaving for another page drops these texts to alpha 0, so the next
                            // entrance animation starts from invisible.
                            boostFragment.labelText.setAlpha(0);
                            boostFragment.percentText.setAlpha(0);
                            boostFragment.storageDescText.setAlpha(0);
                            boostFragment.unitText.setAlpha(0);
                        }
                    }
                } else if (fragments.get(2) instanceof com.bridazo.test.module.memoryboost.normalboost.MemoryBoostFragment) {
                    com.bridazo.test.module.memoryboost.normalboost.MemoryBoostFragment boostFragment =
                            (com.bridazo.test.module.memoryboost.normalboost.MemoryBoostFragment) fragments.get(2);
                    // The normal memory-boost fragment gets the same staggered entrance through
                    // its own update listeners, and the same hiding when another page is selected.
                    if (boostFragment.labelText != null && boostFragment.percentText != null
                            && boostFragment.storageDescView != null && boostFragment.unitText != null) {
                        if (position != 1 && position != 0) {
                            int offset = -DisplayUtils.dpToPixels(30);
                            ValueAnimator firstAnim = ValueAnimator.ofFloat(offset, 0f);
                            firstAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            firstAnim.setStartDelay(50);
                            firstAnim.addUpdateListener(
                                    new com.bridazo.test.module.memoryboost.normalboost.LabelAnimatorUpdateListener(boostFragment));
                            ValueAnimator secondAnim = ValueAnimator.ofFloat(offset, 0f);
                            secondAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            secondAnim.setStartDelay(80);
                            secondAnim.addUpdateListener(
                                    new com.bridazo.test.module.memoryboost.normalboost.PercentUnitAnimatorUpdateListener(boostFragment));
                            ValueAnimator thirdAnim = ValueAnimator.ofFloat(offset, 0f);
                            thirdAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                            thirdAnim.setStartDelay(110);
                            thirdAnim.addUpdateListener(
                                    new com.bridazo.test.module.memoryboost.normalboost.StorageDescAnimatorUpdateListener(boostFragment));
                            AnimatorSet animSet = new AnimatorSet();
                            animSet.playTogether(firstAnim, secondAnim, thirdAnim);
                            animSet.start();
                        } else {
                            boostFragment.labelText.setAlpha(0);
                            boostFragment.percentText.setAlpha(0);
                            boostFragment.storageDescView.setAlpha(0);
                            boostFragment.unitText.setAlpha(0);
                        }
                    }
                }

                // transit clean fragment
                com.bridazo.test.module.junkclean.JunkMainFragment junkFragment =
                        (com.bridazo.test.module.junkclean.JunkMainFragment) fragments.get(1);
                // Captured before highlightTab changes currentTab, so the slide direction reflects
                // the page being left.
                int previousTab = currentTab;
                if (junkFragment.unitLabel != null) {
                    if (position != 2 && position != 0) {
                        int offset;
                        // From boost (2) the clean texts enter from +30dp. From security (0) they
                        // enter from -30dp. Reselecting clean gives 0, so they only fade in place.
                        if (previousTab == 2) {
                            offset = DisplayUtils.dpToPixels(30);
                        } else if (previousTab == 0) {
                            offset = -DisplayUtils.dpToPixels(30);
                        } else {
                            offset = 0;
                        }
                        ValueAnimator firstAnim = ValueAnimator.ofFloat(offset, 0f);
                        firstAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        firstAnim.setStartDelay(50);
                        firstAnim.addUpdateListener(
                                new com.bridazo.test.module.junkclean.JunkMainFragment$4(junkFragment));
                        ValueAnimator secondAnim = ValueAnimator.ofFloat(offset, 0f);
                        secondAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        secondAnim.setStartDelay(80);
                        secondAnim.addUpdateListener(
                                new com.bridazo.test.module.junkclean.JunkMainFragment$3(junkFragment));
                        ValueAnimator thirdAnim = ValueAnimator.ofFloat(offset, 0f);
                        thirdAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        thirdAnim.setStartDelay(110);
                        thirdAnim.addUpdateListener(
                                new com.bridazo.test.module.junkclean.JunkMainFragment$5(junkFragment));
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(firstAnim, secondAnim, thirdAnim);
                        animSet.start();
                    } else {
                        // Away from the clean page, its four text views are hidden so they can
                        // animate in again on return.
                        junkFragment.unitLabel.setAlpha(0);
                        junkFragment.junkLabel.setAlpha(0);
                        junkFragment.percentText.setAlpha(0);
                        junkFragment.storageDescText.setAlpha(0);
                    }
                }

                // transit security fragment
                com.bridazo.test.module.security.SecurityFragment sf = (com.bridazo.test.module.security.SecurityFragment) fragments.get(0);
                // The security state views are refreshed on every page change. They animate in
                // only when the security page itself is selected.
                if (sf.scanDescriptionLayout != null) {
                    if (position != 2 && position != 1) {
                        sf.updateStateViews(SecurityUtils.getSecurityState());
                        // The state and hint texts slide in from +30dp with delays of 50 and 80ms.
                        int offset = DisplayUtils.dpToPixels(30);
                        ValueAnimator stateAnim = ValueAnimator.ofFloat(offset, 0f);
                        stateAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        stateAnim.setStartDelay(50);
                        stateAnim.addUpdateListener(
                                new com.bridazo.test.module.security.StateTextUpdater(sf));
                        ValueAnimator hintAnim = ValueAnimator.ofFloat(offset, 0f);
                        hintAnim.setDuration(375).setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        hintAnim.setStartDelay(80);
                        hintAnim.addUpdateListener(
                                new com.bridazo.test.module.security.HintTextUpdater(sf));
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(stateAnim, hintAnim);
                        animSet.start();
                    } else {
                        // The state is still refreshed off-page, so the values are current the
                        // next time the page is shown, while both texts stay hidden.
                        sf.updateStateViews(SecurityUtils.getSecurityState());
                        sf.stateTextView.setAlpha(0);
                        sf.stateHintTextView.setAlpha(0);
                    }
                }

                // The old tab is dimmed only when it differs from the new one, so reselecting a
                // tab keeps its highlight and just replays its icon animation.
                if (currentTab != position) {
                    unhighlightTab(currentTab);
                }

                highlightTab(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int offsetPixels) {
            }


        });

        // The tab bar takes its tabs and titles from the pager adapter. Fixed mode gives each tab
        // an equal share of the width.
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Set icon and title for tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_main, null);
            // Each custom tab view is sized to an equal share of the screen. For example, a 1080px
            // screen with three pages gives 360px per tab.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.getScreenWidth() / fragments.size(),
                    (int) DisplayUtils.getDimension2(R.dimen.height_tab_layout_with_icon)));

            TextView tabTitle = (TextView) tabView.findViewById(R.id.title);
            TabIcon icon = (TabIcon) tabView.findViewById(R.id.tab_icon);
            // The icon type set here selects the animation that highlightTab plays later.
            switch (i) {
                case 2:
                    tabTitle.setText(getString(R.string.main_tab_boost));
                    icon.setType(100);
                    break;
                case 1:
                    tabTitle.setText(getString(R.string.main_tab_clean));
                    icon.setType(101);
                    break;
                case 0:
                    tabTitle.setText(getString(R.string.main_tab_security));
                    icon.setType(102);
                    break;
            }
            tab.setCustomView(tabView);
        }

        // Display initial tab when open the application.
        currentTab = getIntent().getIntExtra("EXTRA_APP_TAB", 0);
        // currentTab is set before setCurrentItem, so any page-selected callback this triggers
        // sees no page change. It then skips the toolbar slide, which runs before the toolbar
        // title images are looked up. The extra defaults to the security page.
        viewPager.setCurrentItem(currentTab);
        highlightTab(currentTab);


        mainDisplayLayout = (RelativeLayout) findViewById(R.id.main_display_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_area);
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        drawable.setColorFilter(getResources().getColor(R.color.black_secondary_no_alpha), PorterDuff.Mode.SRC_ATOP);
        speedTextImage = (ImageView) findViewById(R.id.toolbar_speed_text);
        spaceTextImage = (ImageView) findViewById(R.id.toolbar_space_text);
        securityTextImage = (ImageView) findViewById(R.id.toolbar_security_text);

        // The charging promotion is considered only when the activity was launched from the enter
        // screen and the promote ad style is 1, 2 or 3.
        if (getIntent().getBooleanExtra("EXTRA_STARTED_FROM_ENTER_ACTIVITY", false)) {
            switch (PromoteAdManager.getInstance().adStyleType) {
                case 1:
                case 2:
                case 3:

                    LocalStorage promoteStorage =
                            LocalStorage.getInstance(com.tormerio.app.framework.AppFramework.getContext(), "optimizer_promote");
                    final int donePromotedChargingCount = promoteStorage.getInt("PREF_KEY_DONE_PROMOTED_CHARGING_COUNT", 0);
                    int splashPromotedChargingCount = promoteStorage.getInt("PREF_KEY_SPLASH_PROMOTED_CHARGING_COUNT", 0);
                    final int launchedCount = PromoteHelper.getLaunchedCount();

                    StringBuilder sb = new StringBuilder();
                    sb.append("donePromotedChargingCount = ");
                    sb.append(donePromotedChargingCount);
                    sb.append(", splashPromotedChargingCount =");
                    sb.append(splashPromotedChargingCount);
                    sb.append(", launchedCount = ");
                    sb.append(launchedCount);

                    // The promotion needs the charging screen to be neither enabled nor previously
                    // closed by the user, at least three earlier promotions, no earlier splash
                    // promotion and at least one launch. Because the splash count then becomes 1,
                    // this check fails on every later launch.
                    if (!SettingProvider.isChargingScreenOpened2(MainActivity.this)
                            && !SettingProvider.isChargingScreenUserClosedBefore2(MainActivity.this)
                            && donePromotedChargingCount >= 3
                            && splashPromotedChargingCount <= 0
                            && launchedCount > 0) {
                        startActivity(new Intent(this, ChargingSpreadActivity.class));
                        overridePendingTransition(R.anim.main_activity_in, R.anim.enter_app_activity_out);
                        promoteStorage.putInt("PREF_KEY_SPLASH_PROMOTED_CHARGING_COUNT", ++splashPromotedChargingCount);
                    }
                    break;
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (flashButton != null) {
            flashButton.flashing = false;
        }

        if (splashPromotion != null) {
            splashPromotion.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            int appTabPosition = intent.getIntExtra("EXTRA_APP_TAB", 0);
            viewPager.setCurrentItem(appTabPosition);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending upgrade-alert check posted in onResume, so no dialog is built while
        // the activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every tab's description view is hidden, whichever index it has.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabLayout.getTabAt(i).getCustomView();
            TextView tabDesc = (TextView) tabView.findViewById(R.id.tab_desc);
            switch (i) {
                case 2:
                    tabDesc.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    tabDesc.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    tabDesc.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // Undoes any slide or fade applied through setAppBarOffset while another screen was in
        // front.
        appBarLayout.setTranslationY(0f);
        appBarLayout.setAlpha(1f);

        // A rate alert is considered only after a real clean in the current session by one of four
        // features, only with a network connection, and at most once per calendar day.
        if (BatterySaverContentProvider.isRealCleanInCurrentSession()
                || JunkDataManager.isRealCleanInCurrentSession()
                || CpuContentProvider.getHasCleanedInSession()
                || MemoryBoostProvider.isMemoryRealCleanInCurrentSession()) {
            LocalStorage storage = LocalStorage.getInstance(this, "optimizer_rate_alert");

            if (SystemInfo.isNetworkConnected()) {
                final long lastShowTime = storage.getLong("PREF_KEY_RATE_ALERT_SHOW_LAST_TIME", 0L);
                SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy-MM-dd");

                // Both times are formatted as local calendar dates, so a stored 0 falls on a past
                // date and the first check passes.
                String lastDate = dayFormatter.format(lastShowTime);
                String currentDate = dayFormatter.format(System.currentTimeMillis());
                if (!lastDate.equals(currentDate)) {
                    // The candidate with the latest clean time wins. For example, a battery clean
                    // at time 100 and a junk clean at time 200 pick JunkClean. A feature qualifies
                    // only if its alert was never shown and it has at least two cleans.
                    long largestValue = 0L;
                    String alertType = null;

                    if (!storage.getBoolean("PREF_KEY_BATTERY_SAVER_RATE_ALERT_SHOWED", false)
                            && BatterySaverContentProvider.getCleanCount() >= 2) {
                        largestValue = BatterySaverContentProvider.getRealCleanTime();
                        alertType = "BatterySaver";
                    }

                    if (!storage.getBoolean("PREF_KEY_JUNK_CLEAN_RATE_ALERT_SHOWED", false)
                            && JunkDataManager.getCleanCount() >= 2) {
                        if (JunkDataManager.getRealCleanTime() > largestValue) {
                            largestValue = JunkDataManager.getRealCleanTime();
                            alertType = "JunkClean";
                        }
                    }

                    if (!storage.getBoolean("PREF_KEY_CPU_COOLER_RATE_ALERT_SHOWED", false)
                            && CpuContentProvider.getCleanCount() >= 2) {
                        if (CpuContentProvider.getLastCleanedTime() > largestValue) {
                            largestValue = CpuContentProvider.getLastCleanedTime();
                            alertType = "CpuCooler";
                        }
                    }

                    // Memory boost needs six cleans rather than two. It is checked last, against
                    // the latest time found so far.
                    if (!storage.getBoolean("PREF_KEY_MEMORY_BOOST_RATE_ALERT_SHOWED", false)
                            && MemoryBoostProvider.getMemoryRealCleanCount() >= 6) {
                        if (MemoryBoostProvider.getMemoryRealCleanTime() > largestValue) {
                            alertType = "MemoryBoost";
                        }
                    }

                    // Each feature's "showed" flag is set as its alert is built, so each feature
                    // prompts at most once.
                    if (alertType != null) {
                        String title = getString(R.string.app_name);
                        String message = getString(R.string.rate_alert_dialog_body_message, getString(R.string.short_app_name));
                        switch (alertType) {
                            case "BatterySaver":
                                title = getString(R.string.rate_alert_dialog_title_battery_saver,
                                        BatterySaverContentProvider.getLastCleanSaveTime());

                                storage.putBoolean("PREF_KEY_BATTERY_SAVER_RATE_ALERT_SHOWED", true);
                                break;
                            case "JunkClean":
                                title = getString(R.string.rate_alert_dialog_title_junk_clean,
                                        new FileSize(JunkDataManager.getLastCleanJunkSize()).displayText);

                                storage.putBoolean("PREF_KEY_JUNK_CLEAN_RATE_ALERT_SHOWED", true);
                                break;
                            case "MemoryBoost":
                                // The freed memory is shown as a whole percentage of total memory.
                                // For example, 200 out of 4000 gives (int) 5.0, which is 5.
                                title = getString(R.string.rate_alert_dialog_title_memory_boost,
                                        String.valueOf((int) (MemoryBoostProvider.getLastCleanedSize() * 100f / MemoryUtils.getTotalMemory())));

                                storage.putBoolean("PREF_KEY_MEMORY_BOOST_RATE_ALERT_SHOWED", true);

                                break;
                            case "CpuCooler":
                                if (SettingProvider.isCelsiusTemperatureUnit(this)) {
                                    CpuCoolerManager.getInstance();
                                    title = getString(R.string.rate_alert_dialog_title_cpu_cooler_celsius,
                                            String.valueOf(CpuCoolerManager.getCooldownTemperature(false)));
                                } else {
                                    CpuCoolerManager.getInstance();
                                    // The Fahrenheit text scales the value by 1.8 and rounds it.
                                    // For example, 5 gives 9.
                                    title = getString(R.string.rate_alert_dialog_title_cpu_cooler_fahrenheit,
                                            String.valueOf(Math.round(CpuCoolerManager.getCooldownTemperature(false) * 1.8f)));
                                }

                                storage.putBoolean("PREF_KEY_CPU_COOLER_RATE_ALERT_SHOWED", true);
                                break;
                        }

                        Analytics.logEvent("RateAlert_Viewed");
                        showDialog(new RateAlertDialog(this, title, message));
                        // The show time feeds the once-per-day date check above, and the running
                        // show count is increased by one.
                        storage.putLong("PREF_KEY_RATE_ALERT_SHOW_LAST_TIME", System.currentTimeMillis());
                        storage.putInt("PREF_KEY_RATE_ALERT_SHOW_TIMES",
                                storage.getInt("PREF_KEY_RATE_ALERT_SHOW_TIMES", 0) + 1);
                    }
                }
            }
        }

        // On the first resume that shows the guide, only the flag is stored, and the upgrade check
        // is skipped until a later resume.
        boolean hasShowedGuidePage = LocalStorage.getInstance(this, "optimizer_guide").getBoolean("PREF_KEY_GUIDE_SHOWED", false);
        if (!hasShowedGuidePage && RemoteConfig.getBoolean(true,
                new String[]{"Application", "Modules", "GuidePager", "ShowGuide"})) {
            LocalStorage.getInstance(this, "optimizer_guide").putBoolean("PREF_KEY_GUIDE_SHOWED", true);

        } else {
            // The check is posted to run after onResume returns. onPause removes it if the
            // activity is paused first.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (UpgradeAlert.shouldShowUpgradeAlert()) {
                        View content = LayoutInflater.from(com.tormerio.app.framework.AppFramework.getContext())
                                .inflate(R.layout.dialog_upgrade, null);
                        TextView title = (TextView) content.findViewById(R.id.tv_update_title);
                        TextView statement = (TextView) content.findViewById(R.id.tv_update_message);

                        // The dialog title and message come from remote config. Taps outside do
                        // not cancel it, so only the buttons close it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setView(content);

                        title.setText(RemoteConfig.getString("Application",
                                "UpgradeAlert", "UpgradeCopy", "Title"));
                        statement.setText(RemoteConfig.getString("Application",
                                "UpgradeAlert", "UpgradeCopy", "Message"));

                        UpdateClickListener positiveListener = new UpdateClickListener();
                        builder.setPositiveButton(R.string.update, positiveListener);

                        AdManagerDismissListener dismissListener = new AdManagerDismissListener();
                        builder.setNegativeButton(R.string.not_now, dismissListener);

                        AlertDialog dialog = builder.create();

                        dialog.setOnShowListener(new AdManagerShowListener());

                        dialog.setCanceledOnTouchOutside(false);
                        showDialog(dialog);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * A dialog with a go button and a no-thanks button. It is shown from onBackPressed when the
     * stored exit count reaches the remote threshold.
     */
    private final class QuestionnaireDialog extends AlertDialog {
        private TextView goButton;
        private TextView noThanksButton;

        QuestionnaireDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.questionnaire_dialog_layout);

            goButton = (TextView) findViewById(R.id.go);
            noThanksButton = (TextView) findViewById(R.id.no_thanks);
            // The go button opens the configured questionnaire address with an ACTION_VIEW intent
            // from the activity, then closes the dialog.
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("QuestionnaireAlert_Clicked_OK");

                    String url = RemoteConfig.getString("Application", "Questionnaire",
                            "UsingQuestionnaire", "WebAddress");
                    Uri uri = Uri.parse(url);
                    Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                    MainActivity.this.startActivity(browser);

                    QuestionnaireDialog.this.dismiss();
                }
            });

            noThanksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionnaireDialog.this.dismiss();
                }
            });
            // Touches outside the dialog do not dismiss it, so the user must pick one of the two
            // buttons or press back.
            setCanceledOnTouchOutside(false);
        }
    }
}
