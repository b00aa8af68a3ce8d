package com.bridazo.test.module.appprotect.guide;

import android.app.Activity;
import android.content.Intent;

import com.tormerio.app.framework.UserStatusManager;
import com.bridazo.test.module.appprotect.AppLockBaseActivity2;
import com.bridazo.test.module.appprotect.AppLockHomeActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Carries the first run of the app lock through its steps: the apps chosen in
 * GuideAppProtectedActivity wait here while the password and the e-mail are set, and are locked
 * when the guide completes.
 */
public final class AppLockGuideManager {

    private static final AppLockGuideManager INSTANCE = new AppLockGuideManager();

    /** Packages chosen in the first step. */
    final Set<String> selectedPackages = new HashSet<>();

    private AppLockGuideManager() {
    }

    public static AppLockGuideManager getInstance() {
        return INSTANCE;
    }

    public Set<String> getSelectedPackages() {
        return selectedPackages;
    }

    /**
     * Locks the chosen apps and opens the locked app list. The password was given a moment ago,
     * so this session counts as unlocked and the list opens without asking for it.
     */
    public void completeGuide(Activity activity) {
        AppLockProvider.addLockedApps(new ArrayList<>(selectedPackages));
        selectedPackages.clear();
        AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
        activity.startActivity(new Intent(activity, AppLockHomeActivity.class)
                .putExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", true));
        activity.finish();
    }
}
