package com.tormerio.app.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tormerio.app.framework.AppFramework;

/** Opens an app's page in the store: the Play Store app, or its web page where no store app is. */
public final class StoreUtils {

    public static void openAppStore(String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppFramework.getContext().startActivity(market);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppFramework.getContext().startActivity(web);
        }
    }
}
