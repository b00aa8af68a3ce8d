/*
 * Shows a CPU temperature screen with a collapsing app bar holding the reading, a list of apps
 * taken from the launching intent, and a cool button that animates the screen away and passes the
 * checked packages on to CpuCooldownActivity. onCreate binds the views and builds the adapter
 * items: an optional header item, then the app list item. onResume either plays an entrance
 * animation or sets the state directly, then starts a five-second refresh loop on the shared
 * handler, which onPause cancels. A click count kept in CpuPrefs decides whether the accessibility
 * dialog opens and whether the header item is added on the next launch. onStart and onStop bracket
 * temperature monitoring, and onStop writes the intent's app list back into CpuCoolerManager.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.DeviceUtils;
import com.bridazo.test.module.cpucooler.adapter.AppItem;
import com.bridazo.test.module.cpucooler.adapter.AppListItem;
import com.bridazo.test.module.cpucooler.adapter.TemperatureHeaderItem;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.view.FlashButton;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are bound by findViewById in onCreate, and every listener and animation below
 * assumes onCreate has already run.
 */
public class CpuDetailActivity extends BaseDialogActivity {

    FlashButton optimizeButton;
    TextView temperatureText;
    TextView temperatureQuantifierText;
    TextView cpuStateHint;
    RecyclerView recyclerView;
    private RelativeLayout temperatureLayout;
    RelativeLayout appBarContentLayout;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    RelativeLayout rootLayout;

    /**
     * Parent item of the list rows; the checked flags of its appItems are read when the exit
     * animation ends to build the selected package list.
     */
    AppListItem appListItem;
    FlexibleAdapter flexibleAdapter;
    /**
     * Stays null unless the header condition in onCreate holds.
     */
    private TemperatureHeaderItem headerItem;
    /**
     * Adapter items in display order. When the header is added it goes in first, so it sits at
     * position 0, which is the position dismissDialog removes.
     */
    private List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items = new ArrayList<>();
    /**
     * True only while the header item is in the adapter. dismissDialog clears it after removing
     * position 0, so a second call cannot remove the app list item in its place.
     */
    private boolean headerShown = false;

    /**
     * Start colour of the next app bar colour animation. It is set in onResume and changes only
     * when a refresh animation ends.
     */
    private int currentColor;

    /**
     * Used only by the refresh loop, so onPause cancels only that loop. The other delayed posts in
     * this class use new Handler instances and keep running.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_detail);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        appBarContentLayout = (RelativeLayout) findViewById(R.id.app_bar_content_layout);
        temperatureLayout = (RelativeLayout) findViewById(R.id.temperature_layout);
        temperatureText = (TextView) findViewById(R.id.tv_temperature);
        temperatureQuantifierText = (TextView) findViewById(R.id.tv_temperature_quantifier);
        cpuStateHint = (TextView) findViewById(R.id.tv_cpu_state_hint);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        optimizeButton = (FlashButton) findViewById(R.id.button_optimize);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white_primary));
        toolbar.setTitle(getString(R.string.cpucooler_appbar_title));
        // The back arrow is tinted white with SRC_ATOP so it matches the white toolbar title.
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        drawable.setColorFilter(getResources().getColor(R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        // The up arrow this shows is handled in onOptionsItemSelected through android.R.id.home.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reads the count the click handler saves. At this point it counts only clicks from
        // earlier visits, because the current visit has not clicked yet.
        int clicks = CpuPrefs.getPreferences().getInt("PREF_KEY_BUTTON_CLICK_COUNT", 0);
        // The header is only offered after the cool button has been used a few times without accessibility
        if (!PermissionUtils.isAccessibilityEnabled() && clicks >= 3) {
            // Example: with accessibility off, the third click saves 3, so the next launch adds
            // the header. At 2 or fewer saved clicks it is left out.
            headerItem = new TemperatureHeaderItem(CpuDetailActivity.this);
            items.add(headerItem);
            headerShown = true;
        }

        // AppListItem calls back with true to grey out the button and stop it taking clicks, and
        // with false to restore the button_foot background and make it clickable again.
        appListItem = new AppListItem(new AppListItem.ButtonStateListener() {
            @Override
            public void setOptimizeButtonState(boolean unclickable) {
                if (unclickable) {
                    optimizeButton.setBackgroundColor(getResources().getColor(R.color.button_unclickable));
                    optimizeButton.setClickable(false);
                } else {
                    optimizeButton.setBackgroundResource(R.drawable.button_foot);
                    optimizeButton.setClickable(true);
                }

            }
        });

        // An absent extra leaves the list item with no rows. A package that InstalledAppCache
        // cannot resolve is skipped silently instead of becoming an empty row.
        if (getIntent().getStringArrayListExtra("EXTRA_KEY_APP_LIST") != null) {
            for (String packageName : getIntent().getStringArrayListExtra("EXTRA_KEY_APP_LIST")) {
                ApplicationInfo applicationInfo = InstalledAppCache.getInstance().getAppInfo(packageName);
                if (applicationInfo != null) {
                    String label = InstalledAppCache.getInstance().getLabel(applicationInfo);
                    Drawable icon = InstalledAppCache.getInstance().getIcon(applicationInfo);
                    AppItem appItem = new AppItem(packageName, label, icon);
                    appListItem.appItems.add(appItem);
                    // Each row is linked back to the same AppListItem whose appItems list holds
                    // it.
                    appItem.setParent(appListItem);
                }
            }
        }
        items.add(appListItem);

        // The adapter receives the shared items list, which is why dismissDialog removes the
        // header through flexibleAdapter instead of through items.
        flexibleAdapter = new FlexibleAdapter(items);
        // Scroll animation starts off. Reverse-scroll animation is then turned on, with a 375 ms
        // FastOutSlowIn curve, and scroll animation is switched on again through the returned
        // AnimatorAdapter.
        flexibleAdapter.setAnimationOnScrolling(false);
        eu.davidea.flexibleadapter.AnimatorAdapter itemAnimator = flexibleAdapter.setAnimationOnReverseScrolling(true);
        itemAnimator.setAnimationDuration(375l);
        itemAnimator.setAnimationOnScrolling(true).setAnimationInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());

        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(CpuDetailActivity.this));
        recyclerView.setAdapter(flexibleAdapter);

        // The first touch turns item animation off, so animation only plays before the user
        // interacts. Returning false leaves the event to the RecyclerView, so scrolling still
        // works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flexibleAdapter.setAnimationOnScrolling(false);
                return false;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Reaches zero at half the scroll range. Example: with a range of 200 px, an
                // offset of -50 gives 1 - 0.25 * 2 = 0.5, and -100 gives 0. The same value drives
                // scale and alpha, so the temperature block shrinks while it fades.
                float changedAlpha = 1 - (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange() * 2;
                temperatureLayout.setScaleX(changedAlpha);
                temperatureLayout.setScaleY(changedAlpha);
                temperatureLayout.setAlpha(changedAlpha);
                cpuStateHint.setAlpha(changedAlpha);
            }
        });

        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the preferences again, incremented, logged and saved
                // before the branch. The value tested below is therefore this click's 1-based
                // number.
                int clicks = CpuPrefs.getPreferences().getInt("PREF_KEY_BUTTON_CLICK_COUNT", 0);
                clicks += 1;
                Analytics.logEventWithKeyValues("CPU_DetailPage_BtnCool_Clicked", "Times", Integer.valueOf(clicks).toString() );

                CpuPrefs.getPreferences().putInt("PREF_KEY_BUTTON_CLICK_COUNT", clicks);
                // The accessibility dialog opens only on the first three clicks, and only while
                // accessibility is off. From the fourth click on, or with accessibility on, the
                // exit animation runs at once.
                if (!PermissionUtils.isAccessibilityEnabled()
                        && (clicks == 1 || clicks == 2 || clicks == 3)) {
                    // Two callbacks follow. The first calls dismissDialog; the second waits 100 ms
                    // and then runs the exit animation. The strings after them are the title, a
                    // message formatted with the app name, the float window message and the cooler
                    // title.
                    AccessibilityPermissionHelper.instance.showDialog(CpuDetailActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The app bar travels up by its own height. Example: with
                                    // appbar_height at 168 px, at fraction 0.5 it is at -84 px and
                                    // half transparent.
                                    int deltaY = getResources().getDimensionPixelSize(R.dimen.appbar_height);

                                    // This exit animation runs for 225 ms. The same sequence is
                                    // repeated in the else branch and twice in dismissDialog.
                                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float animatedFraction = animation.getAnimatedFraction();
                                            appBarLayout.setTranslationY(-deltaY * animatedFraction);
                                            appBarLayout.setAlpha(1f - animatedFraction);
                                            // The list moves only 50 px up while fading, a much
                                            // smaller move than the app bar's.
                                            recyclerView.setTranslationY(-animatedFraction * 50f);
                                            recyclerView.setAlpha(1f - animatedFraction);
                                            optimizeButton.setAlpha(1f - animatedFraction);
                                            toolbar.setAlpha(1f - animatedFraction);
                                        }
                                    });
                                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // Only checked rows are collected, in list order. If
                                            // nothing is checked, CpuCooldownActivity receives an
                                            // empty list.
                                            List<String> appList = new ArrayList<String>();
                                            for (AppItem appItem : appListItem.appItems) {
                                                if (appItem.checked) {
                                                    appList.add(appItem.packageName);
                                                }
                                            }

                                            Intent detailIntent = new Intent(CpuDetailActivity.this, CpuCooldownActivity.class);
                                            // The raw cast works because appList was created as an
                                            // ArrayList just above.
                                            detailIntent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList) appList);
                                            startActivity(detailIntent);
                                            // Passing R.anim.none for both enter and exit swaps
                                            // screens without the default transition.
                                            overridePendingTransition(R.anim.none, R.anim.none);
                                            // Finishing removes this screen, so going back from
                                            // the cooldown screen does not return here.
                                            finish();
                                        }
                                    });

                                    valueAnimator.setDuration(225).start();
                                    // Runs right after start() and not at the animation end, so
                                    // the flag is set before CpuCooldownActivity is launched.
                                    CpuContentProvider.setHasCleanedInSession(true);
                                }
                            }, 100);
                        }
                    }, getResources().getString(R.string.cpu_accessbility_title)
                            , getResources().getString(R.string.cpu_accessbility_message, getResources().getString(R.string.app_name))
                            , getResources().getString(R.string.cpu_accessbility_float_window_message), getString(R.string.cpucooler_appbar_title));
                } else {
                    // No dialog path: the exit animation runs right away, with the same steps as
                    // in the dialog callback.
                    int deltaY = getResources().getDimensionPixelSize(R.dimen.appbar_height);

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedFraction = animation.getAnimatedFraction();
                            appBarLayout.setTranslationY(-deltaY * animatedFraction);
                            appBarLayout.setAlpha(1f - animatedFraction);
                            recyclerView.setTranslationY(-animatedFraction * 50f);
                            recyclerView.setAlpha(1f - animatedFraction);
                            optimizeButton.setAlpha(1f - animatedFraction);
                            toolbar.setAlpha(1f - animatedFraction);
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The selection is built only when the animation ends, so rows checked
                            // during the 225 ms still count.
                            List<String> appList = new ArrayList<String>();
                            for (AppItem appItem : appListItem.appItems) {
                                if (appItem.checked) {
                                    appList.add(appItem.packageName);
                                }
                            }

                            Intent detailIntent = new Intent(CpuDetailActivity.this, CpuCooldownActivity.class);
                            detailIntent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList) appList);
                            startActivity(detailIntent);
                            overridePendingTransition(R.anim.none, R.anim.none);
                            finish();
                        }
                    });

                    valueAnimator.setDuration(225).start();
                    // As in the dialog path, the session flag is set as soon as the animation
                    // starts.
                    CpuContentProvider.setHasCleanedInSession(true);
                }
            }
        });
    }

    /**
     * Brings this screen back to the front carrying the manager's selected packages, then runs the
     * exit animation. The cast requires appList to be an ArrayList.
     */
    public final void dismissDialog() {
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of this activity back to the top
        // of its task and hands it this intent, instead of stacking a new copy.
        Intent dismissIntent = new Intent(CpuDetailActivity.this, CpuDetailActivity.class);
        dismissIntent.putStringArrayListExtra("EXTRA_KEY_APP_LIST", (ArrayList<String>) CpuCoolerManager.getInstance().appList);
        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dismissIntent);
        // Waits 800 ms before the exit starts. This delay uses a new Handler, so onPause does not
        // cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headerShown) {
                    // Position 0 is the header because onCreate added it before the app list item.
                    flexibleAdapter.removeItem(0);
                    headerShown = false;
                    // A further 400 ms passes after the header is removed before the exit
                    // animation starts, 1200 ms after the call in total.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int deltaY = getResources().getDimensionPixelSize(R.dimen.appbar_height);

                            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float animatedFraction = animation.getAnimatedFraction();
                                    appBarLayout.setTranslationY(-deltaY * animatedFraction);
                                    appBarLayout.setAlpha(1f - animatedFraction);
                                    recyclerView.setTranslationY(-animatedFraction * 50f);
                                    recyclerView.setAlpha(1f - animatedFraction);
                                    optimizeButton.setAlpha(1f - animatedFraction);
                                    toolbar.setAlpha(1f - animatedFraction);
                                }
                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The package list comes from the rows' checked flags, not
                                    // from the manager's appList sent in the relaunch intent
                                    // above.
                                    List<String> appList = new ArrayList<String>();
                                    for (AppItem appItem : appListItem.appItems) {
                                        if (appItem.checked) {
                                            appList.add(appItem.packageName);
                                        }
                                    }

                                    Intent detailIntent = new Intent(CpuDetailActivity.this, CpuCooldownActivity.class);
                                    detailIntent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList) appList);
                                    startActivity(detailIntent);
                                    overridePendingTransition(R.anim.none, R.anim.none);
                                    finish();
                                }
                            });

                            valueAnimator.setDuration(225).start();
                            CpuContentProvider.setHasCleanedInSession(true);
                        }
                    }, 400);
                } else {
                    // Without a header nothing needs removing, so the exit animation starts as
                    // soon as the 800 ms wait ends.
                    int deltaY = getResources().getDimensionPixelSize(R.dimen.appbar_height);

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedFraction = animation.getAnimatedFraction();
                            appBarLayout.setTranslationY(-deltaY * animatedFraction);
                            appBarLayout.setAlpha(1f - animatedFraction);
                            recyclerView.setTranslationY(-animatedFraction * 50f);
                            recyclerView.setAlpha(1f - animatedFraction);
                            optimizeButton.setAlpha(1f - animatedFraction);
                            toolbar.setAlpha(1f - animatedFraction);
                        }
                    });
                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            List<String> appList = new ArrayList<String>();
                            for (AppItem appItem : appListItem.appItems) {
                                if (appItem.checked) {
                                    appList.add(appItem.packageName);
                                }
                            }

                            Intent detailIntent = new Intent(CpuDetailActivity.this, CpuCooldownActivity.class);
                            detailIntent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList) appList);
                            startActivity(detailIntent);
                            overridePendingTransition(R.anim.none, R.anim.none);
                            finish();
                        }
                    });

                    valueAnimator.setDuration(225).start();
                    // Here too the flag is set when the animation starts, not when it ends.
                    CpuContentProvider.setHasCleanedInSession(true);
                }
            }
        }, 800);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only finishes this screen. It skips the exit animation and the
        // cooldown screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passing null removes every callback and message posted on this handler, which stops the
        // five-second refresh loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Launched from a scan: a 300 ms entrance slides the list and the app bar content up into
        // place. At the same time the app bar and root background blend from primary_blue to the
        // state colour.
        if (getIntent().getBooleanExtra("EXTRA_KEY_FROM_SCAN", false)) {
            // Start offset is the screen height less the app bar height. Example: a 1920 px screen
            // with a 480 px bar starts at 1440 px and is at 720 px when the fraction is 0.5.
            int deltaY = DeviceUtils.getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.appbar_height);
            boolean isCelsiusUnit = SettingProvider.isCelsiusTemperatureUnit(this);
            float temperatureCelsius = CpuCoolerManager.getInstance().getCpuTemperature();
            // The reading arrives in Celsius and is converted only when the setting is not
            // Celsius, then rounded to a whole number for display and logging.
            final Integer temperature = Math.round(!isCelsiusUnit ? CpuCoolerManager.celsiusToFahrenheit(temperatureCelsius) : temperatureCelsius);
            currentColor = CpuPrefs.getStateColor();
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    getResources().getColor(R.color.primary_blue), currentColor);
            colorAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The button appears only once the entrance ends. It flashes five times on the
                    // first entrance ever, and the saved flag prevents any later flash.
                    optimizeButton.setVisibility(View.VISIBLE);
                    if (!CpuPrefs.getPreferences().getBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", false)) {
                        optimizeButton.setRepeatCount(5);
                        optimizeButton.startFlash();
                        CpuPrefs.getPreferences().putBoolean("PREF_KEY_BUTTON_FLASH_SHOWN", true);
                    }
                    // The root starts with the animated colour behind the sliding content and
                    // turns white once the slide is done.
                    rootLayout.setBackgroundColor(Color.WHITE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Integer division puts the reading in a ten-degree bucket. Example: 47 gives
                    // 40 and 50, logged as "40-50"; 9 gives "0-10".
                    int lowerBound = (temperature / 10) * 10;
                    int upserBound = lowerBound + 10;
                    Analytics.logEventWithKeyValues("CPU_DetailPage_Viewed", "Temperature", Integer.valueOf(lowerBound).toString() + "-" + Integer.valueOf(upserBound).toString() );

                    // Views are made visible and the texts filled when the animation starts, so
                    // they are in place as they slide in.
                    appBarContentLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    temperatureText.setText(temperature.toString());

                    temperatureQuantifierText.setText(getString(isCelsiusUnit ? R.string.temperature_quantifier_celsius : R.string.temperature_quantifier_fahrenheit));
                    cpuStateHint.setText(CpuPrefs.getStateHint(CpuDetailActivity.this));
                }
            });
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float animatedFraction = animator.getAnimatedFraction();
                    // At fraction 1 both translations reach 0, their layout positions.
                    recyclerView.setTranslationY(deltaY * (1 - animatedFraction));
                    appBarContentLayout.setTranslationY(deltaY * (1 - animatedFraction));
                    appBarLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
                    rootLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.setDuration(300).start();
        } else {
            // Any other launch sets the same texts, colours and visibility at once, with no
            // animation.
            boolean isCelsiusUnit = SettingProvider.isCelsiusTemperatureUnit(this);
            float temperatureCelsius = CpuCoolerManager.getInstance().getCpuTemperature();
            final Integer temperature = Math.round(!isCelsiusUnit ? CpuCoolerManager.celsiusToFahrenheit(temperatureCelsius) : temperatureCelsius);
            appBarContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            temperatureText.setText(temperature.toString());
            temperatureQuantifierText.setText(getString(isCelsiusUnit ? R.string.temperature_quantifier_celsius : R.string.temperature_quantifier_fahrenheit));
            cpuStateHint.setText(CpuPrefs.getStateHint(CpuDetailActivity.this));
            currentColor = CpuPrefs.getStateColor();
            // On this path the root goes straight to white and only the app bar takes the state
            // colour.
            rootLayout.setBackgroundColor(Color.WHITE);
            appBarLayout.setBackgroundColor(currentColor);
            optimizeButton.setVisibility(View.VISIBLE);
        }

        // Refreshes the temperature and state color every five seconds while visible
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick reads the unit setting again, so a unit change applies from the next
                // refresh.
                boolean isCelsiusUnit = SettingProvider.isCelsiusTemperatureUnit(CpuDetailActivity.this);
                float temperatureCelsius = CpuCoolerManager.getInstance()
                        .getCpuTemperature();
                final Integer temperature = Math.round(!isCelsiusUnit ? CpuCoolerManager.celsiusToFahrenheit(temperatureCelsius) : temperatureCelsius);
                final int targetColor = CpuPrefs.getStateColor();

                // Broadcasts the reading in the user's chosen unit, which is not always Celsius.
                Intent intent = new Intent("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
                intent.putExtra("EXTRA_CPU_TEMPERATURE", temperature);
                sendBroadcast(intent);

                // Animates from the last colour shown to the current state colour. If the two are
                // equal, the bar keeps one colour for the 300 ms.
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, targetColor);
                colorAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The temperature text, the hint and currentColor change only when the
                        // colour animation ends, so the next tick starts from the colour actually
                        // shown.
                        temperatureText.setText(temperature.toString());
                        cpuStateHint.setText(CpuPrefs.getStateHint(CpuDetailActivity.this));
                        currentColor = targetColor;
                    }
                });
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        appBarLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.setDuration(300).start();

                // The runnable posts itself again on the shared handler, which is what lets
                // onPause stop the loop. Each onResume starts a new first tick after 5000 ms.
                handler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Monitoring runs from onStart to onStop, so it covers the whole visible period, longer
        // than the resumed period used by the refresh loop.
        CpuCoolerManager.getInstance().startMonitoring();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CpuCoolerManager.getInstance().stopMonitoring();

        CpuCoolerManager cpuCoolerManager = CpuCoolerManager.getInstance();
        // The manager's appList is cleared and refilled with this intent's package list. This is
        // the list dismissDialog sends in the relaunch intent.
        ArrayList<String> appList = getIntent().getStringArrayListExtra("EXTRA_KEY_APP_LIST");
        cpuCoolerManager.appList.clear();
        cpuCoolerManager.appList.addAll(appList);
        // Records the current time in milliseconds each time the screen stops.
        CpuContentProvider.setLastScanTime(System.currentTimeMillis());
    }
}
