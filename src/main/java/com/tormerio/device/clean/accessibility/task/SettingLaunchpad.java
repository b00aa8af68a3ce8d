package com.tormerio.device.clean.accessibility.task;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens the system Settings screens the accessibility tasks work on, and leaves them again.
 */
public final class SettingLaunchpad {

    /**
     * Set while a screen opened by launch is still in front and not yet left.
     */
    private static final AtomicBoolean opened = new AtomicBoolean(false);

    private SettingLaunchpad() {
    }

    /**
     * Opens the app info screen of packageName, or the list of all apps when there is no package.
     * The screen keeps no history, so leaving it closes it.
     */
    public static void launch(String packageName) {
        Intent intent;
        if (TextUtils.isEmpty(packageName)) {
            intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            AppFramework.getContext().startActivity(intent);
            opened.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen opened last, once, by pressing Back through the accessibility service.
     * Further calls do nothing until the next launch.
     */
    public static void dismiss() {
        HSAccessibilityService service = HSAccessibilityService.getInstance();
        if (service != null && opened.compareAndSet(true, false)) {
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        }
    }

    /**
     * Ends the Settings visit: brings the app's own task back to the front, as its launcher icon
     * would.
     */
    public static void exit() {
        opened.set(false);
        Context context = AppFramework.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
