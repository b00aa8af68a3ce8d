/*
 * Works as a one-second splash screen that then opens MainActivity, and adds one to the launch
 * count each time it is created. On start it asks the launcher to install up to three home-screen
 * shortcuts: one for the app, one for one-tap boost and one for one-tap power boost. Each shortcut
 * is requested at most once, guarded by a boolean flag in inter-process local storage. The two
 * boost shortcuts also depend on remote-config switches that default to true. The delayed launch
 * sits on a Handler that onPause clears, so leaving within the second cancels the jump to
 * MainActivity.
 */
package com.bridazo.test;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.module.memoryboost.normalboost.onetapboost.OneTapBoostActivity;
import com.bridazo.test.module.memoryboost.powerboost.onetappowerboost.OneTapPowerBoostScanActivity;
import com.bridazo.test.module.promote.PromoteHelper;

public class EnterAppActivity extends BaseDialogActivity {

    /**
     * Created with the activity on the main thread, so the posted launch runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PromoteHelper.increaseLaunchedCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This drops the pending MainActivity launch. onResume posts a fresh one, so coming back
        // to this screen restarts the full one-second wait.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("EXTRA_STARTED_FROM_ENTER_ACTIVITY", true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.anim.main_activity_in, R.anim.enter_app_activity_out);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The app shortcut is skipped once the flag is set. The flag is inter-process, so every
        // process of the app reads the same value.
        if(!LocalStorage.getInstance(this, "optimizer_enter_app").getBooleanInterProcess("PREF_KEY_SHORT_CUT_CREATED", false)) {
            Intent addIntent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            // Passing false for "duplicate" asks the launcher not to add a second icon with the
            // same name.
            addIntent.putExtra("duplicate", false);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            Parcelable icon = Intent.ShortcutIconResource
                    .fromContext(this, R.mipmap.ic_launcher);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

            Intent openAppIntent = new Intent(Intent.ACTION_MAIN);
            openAppIntent.setClass(this, EnterAppActivity.class);
            openAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openAppIntent);

            // The flag is written before the broadcast and whatever the launcher does with it, so
            // a launcher that ignores the request is never asked again.
            LocalStorage.getInstance(this, "optimizer_enter_app").putBooleanInterProcess("PREF_KEY_SHORT_CUT_CREATED", true);
            sendBroadcast(addIntent);
        }

        /*
        onetapboost start
         */
        boolean isNeedCreate = RemoteConfig.optBoolean(true, "Application", "Modules", "MemoryBoost", "ShowIcon");
        boolean isCreated = LocalStorage.getInstance(OptimizerApplication.getContext(), "optimizer_one_tap_boost").getBooleanInterProcess("PREF_KEY_ONE_TAP_BOOST_SHORT_CUT_CREATED", false);
        // The remote switch defaults to true, so the shortcut is offered when config lacks the
        // key. The local flag stops the request from repeating.
        if(isNeedCreate && !isCreated) {
            String appName = OptimizerApplication.getContext().getString(R.string.onetapboost_shortcut_label);
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(AppFramework.getContext(), R.drawable.one_tap_boost_icon);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            Intent openAppIntent = new Intent(Intent.ACTION_MAIN);
            openAppIntent.setClass(AppFramework.getContext(), OneTapBoostActivity.class);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openAppIntent);
            AppFramework.getContext().sendBroadcast(addIntent);
            // Here the flag is stored after the broadcast, while the other two shortcuts store it
            // before. sendBroadcast gives no result either way, so the flag records only that a
            // request was sent.
            LocalStorage.getInstance(OptimizerApplication.getContext(), "optimizer_one_tap_boost").putBooleanInterProcess("PREF_KEY_ONE_TAP_BOOST_SHORT_CUT_CREATED", true);
        }
        /*
        onetapboost end
         */


        /*
        Power Boost Shortcut start
         */
        final Context context = OptimizerApplication.getContext();
        boolean hasCreateShortCut = LocalStorage.getInstance(context, "optimizer_power_boost_short_cut")
                .getBooleanInterProcess("PREF_KEY_SHORT_CUT_HAVE_CREATE", false);
        boolean isShowIcon = RemoteConfig.optBoolean(true, "Application", "Modules", "PowerBoost", "ShowIcon");
        // The power boost shortcut needs API 16 or newer, as well as the unset flag and the remote
        // switch.
        if (!hasCreateShortCut && isShowIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent addSc = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Intent shortcutIntent = new Intent();
            shortcutIntent.setClass(context, OneTapPowerBoostScanActivity.class);
            // With CLEAR_TOP, a tap on the shortcut reuses the scan activity if it is already in
            // the task and drops the activities above it.
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addSc.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addSc.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.one_tap_power_boost_name));
            addSc.putExtra("duplicate", false);
            Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.power_boost_short_cut);
            addSc.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            LocalStorage.getInstance(context, "optimizer_power_boost_short_cut")
                    .putBooleanInterProcess("PREF_KEY_SHORT_CUT_HAVE_CREATE", true);
            context.sendBroadcast(addSc);
        }
        /*
        Power Boost Shortcut end
         */
    }
}
