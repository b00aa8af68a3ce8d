/*
 * Static checks and settings shortcuts for the usage-access and accessibility permissions. Every
 * check reads this app's own state through the framework context. Usage access is judged by the
 * app-ops GET_USAGE_STATS mode, and accessibility by the secure-settings list of enabled services.
 * Below API 22, usage access counts as granted, so isUsageAccessRequired returns false there.
 */
package com.bridazo.test.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.tormerio.app.framework.AppFramework;

public final class PermissionUtils {

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static void openUsageAccessSettings(Context context) {
    // An Activity launches settings in its own task, and any other context needs
    // FLAG_ACTIVITY_NEW_TASK. Launch failures are only printed, so callers get no sign that
    // nothing opened.
    if (context instanceof Activity) {
      try {
        Intent activityIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(activityIntent);
      } catch (SecurityException | ActivityNotFoundException e) {
        e.printStackTrace();
      }
    } else {
      try {
        Intent newTaskIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(newTaskIntent);
      } catch (SecurityException | ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  public static boolean isUsageAccessRequired() {
    // True only on API 22 and above, and only when the op is not MODE_ALLOWED.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !isUsageAccessGranted();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static boolean isUsageAccessGranted() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
      return true;
    }
    // Stays false if the package lookup fails, so an error reads as not granted.
    boolean granted = false;
    try {
      PackageManager packageManager = AppFramework.getContext().getPackageManager();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AppFramework.getContext().getPackageName(), 0);
      AppOpsManager appOpsManager = (AppOpsManager) AppFramework.getContext().getSystemService(Context.APP_OPS_SERVICE);
      int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
          applicationInfo.packageName);

      // Only MODE_ALLOWED counts as granted. MODE_DEFAULT and every other mode are reported as not
      // granted.
      granted = (mode == AppOpsManager.MODE_ALLOWED);

    } catch (PackageManager.NameNotFoundException e) {
      // swallow
    }

    return granted;
  }

  public static boolean isAccessibilityEnabled() {
    boolean granted = false;
    // Starts at 0, so a missing setting reads as accessibility disabled.
    int accessibilityEnabled = 0;
    try {
      accessibilityEnabled = android.provider.Settings.Secure.getInt(
          AppFramework.getContext().getContentResolver(),
          Settings.Secure.ACCESSIBILITY_ENABLED);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }
    if (accessibilityEnabled == 1) {
      String services = Settings.Secure.getString(AppFramework.getContext().getContentResolver(),
          Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
      if (services != null) {
        // Case-insensitive substring match on the colon-separated service list. Any enabled
        // service whose component name contains this package name counts as granted.
        granted = services.toLowerCase().contains(AppFramework.getContext().getPackageName().toLowerCase());
      }
    }
    return granted;
  }
}
