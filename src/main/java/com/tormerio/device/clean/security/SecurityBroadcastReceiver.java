/*
 * Broadcast receiver that turns session-start and connectivity-change events into an update check
 * for the security engine. On Wi-Fi with auto-update enabled, the check registers an update
 * listener with SecurityController. Without Wi-Fi, it stops an update session that is still
 * running. Session-end events are accepted but trigger nothing.
 */
package com.tormerio.device.clean.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.utils.FileUtils;

/**
 * 安全模块使用的广播接收器，接收网络状态变化（自动升级连接管理）和应用会话开始事件
 */
public class SecurityBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an empty action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                StringBuilder sblog = new StringBuilder("onReceive:").append(action);
                sblog.append(" process:").append(AppFramework.getProcessName())
                        .append(":").append(android.os.Process.myPid()).append(" - ").append(Thread.currentThread().getName());
                switch (action) {
                    // Session start and connectivity change share the same check, so every network
                    // change re-evaluates whether to update or stop.
                    case "hs.app.session.SESSION_START":
                        checkSecurityUpdate();
                        break;
                    case "hs.app.session.SESSION_END":
                        break;
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        checkSecurityUpdate();
                        break;
                    default:
                        break;

                }
            }
        }
    }

    private void checkSecurityUpdate() {
        StringBuilder sblog = new StringBuilder("isWifiAvailable():")
                .append(FileUtils.isWifiConnected())
                .append(" HSSecurityUtils.isSecurityAutoUpdate():")
                .append(SecurityConfig.isAutoUpdateEnabled());
        // Wi-Fi decides the branch. When connected with auto-update enabled, an update is
        // requested; when not connected, a session that is running and not yet stopped is stopped.
        if (FileUtils.isWifiConnected()) {
            if (SecurityConfig.isAutoUpdateEnabled()) {
                try {
                    // The false argument is passed through to SecurityController as is; an
                    // exception thrown by the registration is caught and printed so the receiver
                    // returns normally.
                    SecurityController.getInstance().registerUpdateListener(false, new SecurityUpdateListener() {
                        @Override
                        public void onState(int status) {

                        }

                        @Override
                        public void onProgress(long percent) {

                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            StringBuilder sblog = new StringBuilder("securityCheckToUpdate onFailed:").append(error).append(" msg:").append(errorMsg);
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public IBinder asBinder() {
                            return null;
                        }
                    });
                } catch (Exception e1) {
                    e1.printStackTrace();
                    StringBuilder errLog = new StringBuilder("securityCheckToUpdate err:").append(e1.getMessage());
                }
            }
        } else {
            // 检查是否有下载更新任务，如果有，则强制停止
            if (SecurityController.getInstance().updateSession != null
                    && SecurityController.getInstance().updateSession.running.get()
                    && !SecurityController.getInstance().updateSession.stopped.get())
                SecurityController.getInstance().updateSession.stop();
        }
    }
}
