package com.bridazo.test.module.appinstallationmonitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockProvider;

/**
 * The suggestion, after an app on the suggested-lock list is installed, to lock it: "Lock" adds
 * it to the locked apps, "Not now" leaves it. Either choice closes the alert through the listener.
 */
public final class PrivacyRiskDialog {

    public final View contentView;

    public PrivacyRiskDialog(Context context, final String packageName, final OverlayWindows.OverlayListener listener) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sysevents_privacy_risk, null);
        String appName = packageName;
        ImageView iconView = (ImageView) contentView.findViewById(R.id.dialog_sysevents_privacy_icon);
        try {
            PackageManager pm = context.getPackageManager();
            iconView.setImageDrawable(pm.getApplicationIcon(packageName));
            appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Already gone: the package name stands in for its label.
        }
        ((TextView) contentView.findViewById(R.id.dialog_sysevents_privacy_title))
                .setText(context.getString(R.string.systemevents_privacy_title, appName));
        contentView.findViewById(R.id.dialog_sysevents_privacy_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLockProvider.addLockedApp(packageName);
                Analytics.logEvent("SystemEvent_ApplockAlert_Lock_Clicked");
                listener.onDismiss();
            }
        });
        contentView.findViewById(R.id.dialog_sysevents_privacy_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDismiss();
            }
        });
    }
}
