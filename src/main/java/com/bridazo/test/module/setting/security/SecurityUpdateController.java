package com.bridazo.test.module.setting.security;

import android.app.Activity;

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

    public interface SwitchCallback {
        void onResult(boolean isUpgrade);
    }
}
