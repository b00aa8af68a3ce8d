/*
 * Reacts to a newly installed package in two stages. First, it asks the security engine whether
 * the package is malware. If that check is off, or finds nothing that counts, it then checks
 * whether the package is on the remote suggested-lock list. A malware verdict shows a full-screen
 * overlay straight from the scan callback. The app-lock path reads its config on a new thread and
 * hands the package name back through the handler as message 17, which builds the privacy-risk
 * overlay. Each alert logs an analytics event when shown.
 */
package com.bridazo.test.module.appinstallationmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.security.SecurityProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppInstallationMonitorAppAddedReceiver extends BroadcastReceiver {
    /**
     * Built when the receiver is constructed, so it delivers to that thread's Looper. This lets
     * the worker thread in scheduleAlertCheck get the overlay built on the handler's thread
     * instead of its own.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    String pkgName = (String) msg.obj;
                    OverlayWindows.OverlayLayout overlayLayout = new OverlayWindows.OverlayLayout(AppFramework.getContext());
                    overlayLayout.addView(new PrivacyRiskDialog(AppFramework.getContext(), pkgName, new OverlayWindows.PrivacyRiskListener(overlayLayout)).contentView);
                    OverlayWindows.showOverlay(overlayLayout);
                    Analytics.logEvent("SystemEvent_ApplockAlert_Viewed");
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // The data URI has the form package:<name>, so the scheme-specific part is the bare
            // name; e.g. package:com.example.app gives com.example.app.
            final String pkgName = intent.getData().getSchemeSpecificPart();
            //如果病毒查杀没开启，不做安全扫描
            if (!SecurityProvider.isRealTimeProtectionOpened2(context)) {
                // The install goes straight to the app-lock check, and the return keeps the scan
                // request below from starting.
                scheduleAlertCheck(pkgName);
                return;
            }
            // Shared by both listener callbacks, so every non-malware verdict and onComplete lead
            // to the same app-lock check.
            Runnable fallback = new Runnable() {
                @Override
                public void run() {
                    scheduleAlertCheck(pkgName);
                }
            };
            List<HSSecurityInfo> list = new ArrayList<>();
            list.add(new HSSecurityInfo(pkgName));
            // The request carries exactly one entry, which is why the result handler reads only
            // index 0.
            SecurityManager.SecurityManagerHolder.getInstance().reportSecurityInfo(list, new SecurityManager.SecurityResultListener() {
                @Override
                public void onSecurityInfoList(List<HSSecurityInfo> list) {
                    HSSecurityInfo securityInfo = list.get(0);
                    boolean isDangerType;
                    // dangerLevel 0 never alerts. A nonzero level always alerts while the large
                    // virus engine is on; otherwise it alerts only if its danger type is enabled
                    // in the remote VirusType map. Example: map {A: true, B: false} alerts for
                    // type A only.
                    if (securityInfo.dangerLevel != 0) {
                        if (SecurityProvider.isHugeVirusEngineOpened2(context)) {
                            isDangerType = true;
                        } else {
                            Map<String, ?> map = RemoteConfig.getMap("Application", "Modules", "Security", "VirusType");
                            List<String> dangerTypes = new ArrayList<>();
                            for (Map.Entry<String, ?> entry : map.entrySet()) {
                                // Each map value must be a Boolean, or this cast throws.
                                if ((Boolean) entry.getValue()) {
                                    dangerTypes.add(entry.getKey());
                                }
                            }
                            isDangerType = dangerTypes.contains(securityInfo.getDangerType());
                        }
                    } else {
                        isDangerType = false;
                    }
                    if (isDangerType) {
                        OverlayWindows.OverlayLayout overlayLayout = new OverlayWindows.OverlayLayout(AppFramework.getContext());
                        overlayLayout.addView(new MalwareFoundDialog(AppFramework.getContext(), securityInfo, new OverlayWindows.MalwareListener(overlayLayout)).contentView);
                        OverlayWindows.showOverlay(overlayLayout);
                        Analytics.logEvent("SystemEvent_SecurityVirusAlert_Viewed");
                    } else {
                        fallback.run();
                    }
                }

                @Override
                public void onComplete() {
                    // Runs the app-lock fallback unconditionally, independent of any verdict given
                    // in onSecurityInfoList.
                    fallback.run();
                }

                @Override
                public void onSecurityInfo(int max, int current, HSSecurityInfo hsSecurityInfo) {

                }
            });
        }
    }

    /**
     * Runs on a fresh thread because it reads remote config, and all three gates must hold.
     * SuggestLockList is a list of groups, each a list of package names; e.g. [[a, b], [c]] with c
     * installed sends one message 17.
     */
    private void scheduleAlertCheck(final String newPkgName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (RemoteConfig.getBoolean("Application", "Modules", "SystemEventMonitor", "ShouldPopNewInstalledAppLockAlert")
                        && AppLockProvider.isPasswordAlreadySet()
                        && PermissionUtils.isUsageAccessGranted()
                ) {
                    List<?> suggestLockList = RemoteConfig.getList("Application", "Modules", "AppLock", "SuggestLockList");
                    for (Object group : suggestLockList) {
                        for (String name : (List<String>) group) {
                            if (TextUtils.equals(name, newPkgName)) {
                                Message msg = new Message();
                                msg.what = 17;
                                msg.obj = newPkgName;
                                handler.sendMessage(msg);
                                // Returning leaves both loops, so a package listed in
                                // several groups sends only one message.
                                return;
                            }
                        }
                    }
                }
            }
        }).start();

    }
}
