package com.bridazo.test.module.appprotect;

import android.content.Intent;

import com.tormerio.app.framework.UserStatusManager;
import com.bridazo.test.module.appprotect.lockscreen.SelfLockActivity;

/**
 * Base of the app lock screens behind the app's own lock (the locked app list, the intruder
 * photos, the settings). Once a password is set, each of them opens SelfLockActivity on top of
 * itself until the password has been given in the current session; a new session asks again.
 */
public class AppLockBaseActivity2 extends AppLockBaseActivity {

    /** The session in which the password was last given; 0 before that. */
    private static int unlockedSession;

    public static int getUnlockedSession() {
        return unlockedSession;
    }

    public static void setUnlockedSession(int session) {
        unlockedSession = session;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppLockProvider.isPasswordAlreadySet() && UserStatusManager.getCurrentSession() != unlockedSession) {
            startActivity(new Intent(this, SelfLockActivity.class));
        }
    }
}
