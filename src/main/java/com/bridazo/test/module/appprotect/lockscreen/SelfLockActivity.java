/*
 * Shows a lock screen that accepts the saved pattern or PIN, chosen by AppLockProvider's lock
 * style, and closes on a match. A match marks the current UserStatusManager session as unlocked,
 * and onResume finishes the screen whenever that session is already unlocked or no password is
 * set. Wrong entries shake the title texts and, with intruder selfie on, reveal the camera surface
 * when the attempt count reaches the trigger. A popup menu offers the forget-password flow and a
 * pattern-line toggle; an intent extra can open that flow at once and make back or cancel close
 * the screen.
 */
package com.bridazo.test.module.appprotect.lockscreen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.framework.UserStatusManager;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity;
import com.bridazo.test.module.appprotect.AppLockBaseActivity2;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.ForgetPasswordActivity;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderSelfiePopActivity;
import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;

/**
 * Implementing PhotoTakenListener lets the camera surface report back when a snapshot is saved or
 * fails; both callbacks hide the surface again.
 */
public class SelfLockActivity extends AppLockBaseActivity implements SnapSurfaceView.PhotoTakenListener {


    private PINKeyboardView pinKeyboard;
    LockPatternView patternView;
    PINIndicatorView pinIndicator;
    TextView titleText;
    TextView subtitleText;
    SnapSurfaceView cameraSurface;
    Animation shakeAnimation;
    private ActionMenuView menuView;
    /**
     * Counts wrong or too-short entries since the last onStart, across pattern and PIN input; it
     * is compared for equality with the trigger count, so the camera fires once until onStart
     * resets it.
     */
    int intruderAttempts = 0;
    /**
     * Read from the launching intent in onCreate; when true, cancelling the Google-account dialog
     * or pressing back closes this screen instead of returning to MainActivity.
     */
    private boolean popForgetDialog;

    /**
     * Shows a plain message dialog whose buttons only dismiss it.
     */
    private void showDialog(final String title, final String content, final String positiveStr) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content)
                .setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Syncs the popup menu with the current lock style: the pattern-line toggle is shown only for
     * style 101, and the whole menu view is hidden when neither it nor the forget item is visible.
     * It reads the forget item's visibility, so onCreate must set that first.
     */
    private void refreshMenu() {

        MenuItem hideLineMenuItem = menuView.getMenu().findItem(R.id.action_hide);
        int lockType = AppLockProvider.getLockStyle();
        // Styles other than 101 and 102 leave the toggle as it was.
        switch (lockType) {
            case 101:
                hideLineMenuItem.setVisible(true);
                if (AppLockProvider.isUnlockLineHide()) {
                    // The title names the opposite of the saved setting, matching what a tap on
                    // the toggle in onMenuItemSelected will switch to.
                    hideLineMenuItem.setTitle(getString(R.string.lock_activity_visible_patterns));
                } else {
                    hideLineMenuItem.setTitle(getString(R.string.lock_activity_invisible_patterns));
                }
                break;
            case 102:
                hideLineMenuItem.setVisible(false);
                break;
        }

        if (!menuView.getMenu().findItem(R.id.action_forget).isVisible() && !hideLineMenuItem.isVisible()) {
            menuView.getMenu().findItem(R.id.menu_lock).setVisible(false);
            menuView.setVisibility(View.GONE);
        } else {
            menuView.setVisibility(View.VISIBLE);
            menuView.getMenu().findItem(R.id.menu_lock).setVisible(true);
        }
    }

    /**
     * Shows the pattern view for style 101, or the PIN keyboard and indicator for style 102, with
     * matching title texts; INVISIBLE keeps the hidden views' layout space.
     */
    private void refreshLockView() {
        switch (AppLockProvider.getLockStyle()) {
            case 101:
                patternView.setVisibility(View.VISIBLE);
                pinKeyboard.setVisibility(View.INVISIBLE);
                pinIndicator.setVisibility(View.INVISIBLE);
                titleText.setText(getResources().getString(R.string.app_lock_self_lock_pattern_title_text));
                subtitleText.setText(getResources().getString(R.string.app_lock_self_lock_pattern_subtitle_text));
                break;
            case 102:
                patternView.setVisibility(View.INVISIBLE);
                pinKeyboard.setVisibility(View.VISIBLE);
                pinIndicator.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.app_lock_self_lock_pin_title_text));
                subtitleText.setText(getResources().getString(R.string.app_lock_self_lock_pin_subtitle_text));
                break;

        }

        // This applies the saved setting both ways, as the menu toggle does.
        patternView.setPathHide(AppLockProvider.isUnlockLineHide());

        // Clears any partly entered PIN, so a style change or a restart begins empty.
        pinIndicator.reset();
    }

    /**
     * Runs the forget-password flow chosen by AppLockProvider's verify type: type 1 confirms the
     * device's Google account credentials, type 2 hands off to ForgetPasswordActivity, and any
     * other value shows an unknown-error dialog.
     */
    private void handleForgetPassword() {
        switch (AppLockProvider.getForgetPasswordVerifyType()) {
            case 1:
                final Account account = AppLockExclusions.getGoogleAccount();
                // Without a Google account type 1 cannot proceed, so only an explanatory dialog
                // appears.
                if (account == null) {
                    showDialog(getString(R.string.forget_password_exception_no_google_account_title),
                            getString(R.string.forget_password_exception_no_google_account_content), getString(R.string.app_lock_ok_text));
                } else {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.forget_password_have_google_account_dialog_title))
                            .setMessage(getString(R.string.forget_password_have_google_account_dialog_content))
                            .setPositiveButton(getString(R.string.forget_password_have_google_account_dialog_positive_button_text),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int whichButton) {
                                            try {
                                                AppLockProvider.setOnceIgnoreAppPackageName("com.google.android.gms");
                                                // Passing this activity lets AccountManager start
                                                // its own credential screen; the callback receives
                                                // the outcome after that screen closes.
                                                AccountManager.get(SelfLockActivity.this).confirmCredentials(account, new Bundle(), SelfLockActivity.this,
                                                        new AccountManagerCallback<Bundle>() {

                                                            public void run(final AccountManagerFuture<Bundle> future) {
                                                                boolean result = false;
                                                                String exceptionString = "";
                                                                // getResult throws when the confirmation is
                                                                // cancelled or fails; the exception text is kept so
                                                                // a network failure can be told apart.
                                                                try {
                                                                    result = future.getResult().getBoolean(
                                                                            AccountManager.KEY_BOOLEAN_RESULT);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    exceptionString = e.toString();
                                                                }
                                                                if (result) {
                                                                    // Marking the session unlocked is what makes
                                                                    // onResume finish this screen when it comes back to
                                                                    // the front.
                                                                    AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
                                                                    // The toast is posted with runOnUiThread so it is
                                                                    // shown from the UI thread whichever thread runs the
                                                                    // callback.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(
                                                                                    getApplicationContext(),
                                                                                    R.string.app_lock_reset_success_text,
                                                                                    Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Only failures whose exception text contains "no
                                                                    // network" get a dialog; a false result or any other
                                                                    // exception ends without a message.
                                                                    if (exceptionString.contains("no network")) {
                                                                        showDialog(getString(R.string.forget_password_exception_network_error_title),
                                                                                getString(R.string.forget_password_exception_network_error_content), getString(R.string.app_lock_ok_text));
                                                                    }
                                                                }
                                                            }
                                                        }, null);
                                            } catch (Exception e) {
                                                // Exceptions from starting the confirmation are only
                                                // logged; the dialog is dismissed either way.
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getString(R.string.forget_password_have_google_account_dialog_negative_button_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // When the dialog was opened from the intent extra, cancelling it
                            // closes the screen too.
                            if (popForgetDialog) {
                                SelfLockActivity.this.finish();
                            }
                            dialog.dismiss();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (popForgetDialog) {
                                    SelfLockActivity.this.finish();
                                }
                            }
                            // Returning false leaves the key to the dialog's default handling, so
                            // back still cancels the dialog after finish is requested.
                            return false;
                        }
                    }).show();

                }
                break;

            case 2:
                // Type 2 replaces this screen with ForgetPasswordActivity.
                startActivity(new Intent(SelfLockActivity.this, ForgetPasswordActivity.class));
                this.finish();
                break;
            default:
                showDialog(getString(R.string.forget_password_exception_unknown_error_title),
                        getString(R.string.forget_password_exception_unknown_error_content), getResources().getString(R.string.app_lock_ok_text));
                break;
        }
    }

    /**
     * Builds the screen, attaches input listeners and sets up the popup menu. When the intent asks
     * for it, it starts the forget-password flow at once. The lock view's contents are filled
     * later by refreshLockView from onStart.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_self);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));
        Toolbar toolbar = (Toolbar) findViewById(R.id.self_lock_toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setTitle(R.string.app_lock_home_toolbar_title);
        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of creating
                // another; this screen is not finished here.
                SelfLockActivity.this.startActivity(new Intent(SelfLockActivity.this, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        });
        cameraSurface = (SnapSurfaceView) findViewById(R.id.camera_surface);
        assert cameraSurface != null;
        cameraSurface.setOnPhotoTakenListener(this);
        patternView = (LockPatternView) findViewById(R.id.gesture_unlock_pattern_view);
        pinIndicator = (PINIndicatorView) findViewById(R.id.pin_indicator_normal_view);
        pinKeyboard = (PINKeyboardView) findViewById(R.id.pin_keyboard_normal_view);
        // Opaque white line for the drawn pattern.
        patternView.setLineColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        patternView.setGestureFinishListener(new LockPatternView.OnPatternCompleteListener() {
            @Override
            public void onPatternComplete(final int inputSteps, final String inputGesture) {

                // patterns shorter than 4 dots are rejected without checking
                if (inputSteps < 4) {
                    // Display mode 3 is set on every rejected entry and mode 2 on a match.
                    patternView.setDisplayMode(3);
                    // An empty pattern of 0 steps only changes the display mode; 1 to 3 steps
                    // count as a failed attempt.
                    if (inputSteps > 0) {
                        // The shake animation is loaded once and shared by the pattern and PIN
                        // failure paths; whichever path loads it first attaches the listener.
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(SelfLockActivity.this, R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    // Clears the PIN indicator after each shake, including shakes
                                    // from a rejected pattern.
                                    pinIndicator.reset();
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animation) {

                                }
                            });
                        }
                        titleText.startAnimation(shakeAnimation);
                        subtitleText.startAnimation(shakeAnimation);

                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intruderAttempts++;
                            // With a trigger count of 3 the camera surface appears on the third
                            // failure only; later failures pass the equality test by until onStart
                            // sets the count back to 0.
                            if (intruderAttempts == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(getPackageName());
                                cameraSurface.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else {
                    // The entered gesture is compared as a string with the saved one.
                    if (inputGesture.equals(AppLockProvider.getUnlockGesture())) {
                        patternView.setDisplayMode(2);

                        // The result is set before finish so the caller receives RESULT_OK with
                        // this screen's intent.
                        setResult(RESULT_OK);
                        overridePendingTransition(0, R.anim.fade_out_long);
                        setResult(RESULT_OK, getIntent());
                        // A pending intruder photo is shown through IntruderSelfiePopActivity as
                        // the lock screen closes.
                        if (AppLockProvider.hasNewIntruderPhoto()) {
                            Intent intent = new Intent(SelfLockActivity.this, IntruderSelfiePopActivity.class);
                            startActivity(intent);
                        }
                        // Recording the session makes onResume finish this screen at once if it is
                        // shown again in the same session.
                        AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
                        finish();
                    } else {
                        patternView.setDisplayMode(3);
                        if (shakeAnimation == null) {
                            shakeAnimation = AnimationUtils.loadAnimation(SelfLockActivity.this, R.anim.left_right_shake);
                            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    pinIndicator.reset();
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animation) {

                                }
                            });
                        }
                        titleText.startAnimation(shakeAnimation);
                        subtitleText.startAnimation(shakeAnimation);

                        // Uses the same counting as for too-short patterns, so both kinds of
                        // pattern failure share one count.
                        if (AppLockProvider.isIntruderSelfieEnabled()) {
                            intruderAttempts++;
                            if (intruderAttempts == AppLockProvider.getIntruderSelfieTriggerCount()) {
                                cameraSurface.setIntrudePackageName(getPackageName());
                                cameraSurface.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

        });
        // Keys only feed the indicator; checking happens when the indicator reports a finished
        // PIN.
        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onClickKeyboard(final String keyValue) {
                pinIndicator.append(keyValue);
            }

            @Override
            public void onDeleteKeyboard() {
                pinIndicator.deleteDigit();
            }
        });
        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(final String inputPIN) {
                // A matching PIN runs the same unlock steps as a matching pattern.
                if (inputPIN.equals(AppLockProvider.getUnlockPin())) {
                    pinIndicator.setDisplayMode(2);

                    setResult(RESULT_OK);
                    overridePendingTransition(0, R.anim.fade_out_long);
                    setResult(RESULT_OK, getIntent());
                    if (AppLockProvider.hasNewIntruderPhoto()) {
                        Intent intent = new Intent(SelfLockActivity.this, IntruderSelfiePopActivity.class);
                        startActivity(intent);
                    }
                    AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
                    finish();
                    // finish only requests closing and does not return from this method, so the
                    // entered digits are still cleared here.
                    pinIndicator.reset();
                } else {
                    pinIndicator.setDisplayMode(3);
                    if (shakeAnimation == null) {
                        shakeAnimation = AnimationUtils.loadAnimation(SelfLockActivity.this, R.anim.left_right_shake);
                        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                pinIndicator.reset();
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {

                            }
                        });
                    }
                    titleText.startAnimation(shakeAnimation);
                    subtitleText.startAnimation(shakeAnimation);

                    // PIN failures add to the same intruderAttempts as pattern failures.
                    if (AppLockProvider.isIntruderSelfieEnabled()) {
                        intruderAttempts++;
                        if (intruderAttempts == AppLockProvider.getIntruderSelfieTriggerCount()) {
                            cameraSurface.setIntrudePackageName(getPackageName());
                            cameraSurface.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // These are looked up after the listeners above are attached; those listeners use the
        // fields only when input arrives, and by then they are set.
        titleText = (TextView) findViewById(R.id.self_lock_title_text);
        subtitleText = (TextView) findViewById(R.id.self_lock_subtitle_text);
        menuView = (ActionMenuView) findViewById(R.id.menu_popup);
        // Inflates lock_menu straight into the ActionMenuView; refreshMenu and the callback below
        // work on this menu.
        getMenuInflater().inflate(R.menu.lock_menu, menuView.getMenu());
        // The forget item is shown only for verify types 1 and 2, the ones handleForgetPassword
        // acts on; refreshMenu below depends on this being set first.
        switch (AppLockProvider.getForgetPasswordVerifyType()) {
            case 1:
            case 2:
                menuView.getMenu().findItem(R.id.action_forget).setVisible(true);
                break;
            default:
                menuView.getMenu().findItem(R.id.action_forget).setVisible(false);
                break;
        }
        // peekMenu gives the MenuBuilder whose callback receives item clicks from this view.
        menuView.peekMenu().setCallback(new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }

            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.action_forget:
                        handleForgetPassword();
                        break;
                    case R.id.action_hide:
                        // Flips the saved setting, then reads it back to update the pattern view
                        // and the item title, so the title names the next state.
                        AppLockProvider.setUnlockLineHide(!AppLockProvider.isUnlockLineHide());
                        patternView.setPathHide(AppLockProvider.isUnlockLineHide());
                        if (AppLockProvider.isUnlockLineHide()) {
                            item.setTitle(getString(R.string.lock_activity_visible_patterns));
                        } else {
                            item.setTitle(getString(R.string.lock_activity_invisible_patterns));
                        }
                        break;
                    default:
                        // Items other than forget and hide are reported as not handled.
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        // This must run after the forget item's visibility is set, because it hides the whole menu
        // when neither item is visible.
        refreshMenu();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as false.
            popForgetDialog = intent.getBooleanExtra("INTENT_EXTRA_POP_FORGET_PASSWORD_DIALOG", false);
            if (popForgetDialog) {
                // The flow starts before the screen is first shown; with the flag set, cancelling
                // it finishes the activity.
                handleForgetPassword();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate found the surface.
        if (cameraSurface != null) {
            cameraSurface.releaseCamera();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back normally brings MainActivity forward and consumes the key; when the screen was
        // opened for the forget flow, it only finishes and then lets the default back handling run
        // as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!popForgetDialog) {
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Storing the new intent keeps later getIntent calls current; popForgetDialog keeps
            // the value read in onCreate.
            setIntent(intent);
        }
        // A reused instance skips onCreate, so the menu and lock view are rebuilt here from the
        // current AppLockProvider settings.
        refreshMenu();
        refreshLockView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the lock when this session was already unlocked, including by the Google-account
        // path, or when no password is set.
        if (UserStatusManager.getCurrentSession() == AppLockBaseActivity2.getUnlockedSession()
                || !AppLockProvider.isPasswordAlreadySet()) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible, the failed-attempt count starts over and the lock
        // view follows the current style.
        intruderAttempts = 0;
        refreshLockView();
    }

    @Override
    public void onPhotoSaved() {
        // The surface is hidden once a snapshot is saved or fails; intruderAttempts is not reset,
        // so the surface does not reappear until after onStart.
        cameraSurface.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPhotoFailed() {
        cameraSurface.setVisibility(View.INVISIBLE);
    }
}
