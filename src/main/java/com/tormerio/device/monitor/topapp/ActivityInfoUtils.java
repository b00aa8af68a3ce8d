/*
 * Looks up the manifest ActivityInfo for a component through the framework context's
 * PackageManager, with no extra flags, and returns null when the package manager reports the
 * component as not found.
 */
package com.tormerio.device.monitor.topapp;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppFramework;

public final class ActivityInfoUtils {

    public static ActivityInfo getActivityInfo2(ComponentName componentName) {
        ActivityInfo activityInfo = null;
        try {
            activityInfo = AppFramework.getContext()
                    .getPackageManager()
                    .getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return activityInfo;
    }

}
