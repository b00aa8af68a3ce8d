package com.bridazo.test.module.setting.security;

import android.app.Activity;

import com.bridazo.test.R;
import com.tormerio.device.clean.security.SecurityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activity, the result callback and the dialogs opened during a security engine update.
 */
public final class SecurityUpdateController {
    public List<BaseDialog> dialogs = new ArrayList<>();
    public Activity         activity;
    SwitchCallback callback;

    public SecurityUpdateController(Activity activity, SwitchCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Dismissed dialogs are collected into a separate list first, so the loop never changes the
     * list it walks. A dialog that is already held is not added twice.
     */
    public final void addDialog(BaseDialog baseDialog) {
        List<BaseDialog> removeDialogs = new ArrayList<>();
        for (BaseDialog dialogTemp : dialogs) {
            if (dialogTemp.isDismissed()) {
                removeDialogs.add(dialogTemp);
            }
        }
        dialogs.removeAll(removeDialogs);
        if (!dialogs.contains(baseDialog)) {
            dialogs.add(baseDialog);
        }
    }

    /**
     * Asks whether to turn the large virus engine on. Its positive button (RetryClickListener)
     * checks the engine and switches to the large engine (EngineInfoCallback), which reports true
     * when done; the other button only closes the dialog.
     */
    public final void showOpenDialog() {
        MessageDialog dialog = new MessageDialog(activity,
                activity.getString(R.string.setting_security_hve_open_title),
                activity.getString(R.string.setting_security_hve_open_content, activity.getString(R.string.short_app_name)),
                activity.getString(R.string.setting_security_hve_open_positive),
                activity.getString(R.string.setting_security_hve_open_negative));
        dialog.positiveListener = new RetryClickListener(this, dialog);
        dialog.prepare();
        dialog.show();
        addDialog(dialog);
    }

    /**
     * With the large engine on: switches back to the standard engine, with a progress dialog
     * (UpdateProgressCallback), which reports false.
     */
    public final void startUpdate() {
        SecurityManager.SecurityManagerHolder.getInstance().switchEngine(1, new UpdateProgressCallback(this));
    }

    /**
     * Closes the dialogs of this flow that are still open, as the activity goes.
     */
    public final void dismissAllDialog() {
        for (BaseDialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    public interface SwitchCallback {
        void onResult(boolean isUpgrade);
    }
}
