package com.bridazo.test.module.appprotect.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;

/**
 * Sets the app lock's password: a pattern (lock style 101) of at least 4 dots, or a 4-digit PIN
 * (102), each entered twice. In the guide it then goes on to the e-mail step; opened from the
 * settings with INTENT_EXTRA_IS_RESET_PASSWORD it only changes the password and closes.
 */
public class GuidePasswordSetActivity extends AppLockBaseActivity {

    public static final String INTENT_EXTRA_IS_RESET_PASSWORD = "INTENT_EXTRA_IS_RESET_PASSWORD";

    private int lockStyle = 101;
    /** The first entry, waiting to be confirmed; null while the first entry is asked for. */
    private String firstInput;
    private boolean resetPassword;
    private TextView titleText;
    private TextView switchText;
    private LockPatternView patternView;
    private PINIndicatorView pinIndicator;
    private PINKeyboardView pinKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_password_set);
        resetPassword = getIntent() != null && getIntent().getBooleanExtra(INTENT_EXTRA_IS_RESET_PASSWORD, false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.guide_password_set_toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getString(R.string.guide_password_set_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));

        titleText = (TextView) findViewById(R.id.guide_password_set_title_text);
        switchText = (TextView) findViewById(R.id.guide_password_set_switch_text);
        patternView = (LockPatternView) findViewById(R.id.guide_password_set_pattern_view);
        pinIndicator = (PINIndicatorView) findViewById(R.id.guide_password_set_pin_indicator);
        pinKeyboard = (PINKeyboardView) findViewById(R.id.guide_password_set_pin_keyboard);

        patternView.setGestureFinishListener(new LockPatternView.OnPatternCompleteListener() {
            @Override
            public void onPatternComplete(int patternSize, String patternPwd) {
                if (patternSize == 0) {
                    return;
                }
                if (patternSize < 4) {
                    patternView.setDisplayMode(LockPatternView.MODE_ERROR);
                    titleText.setText(R.string.guide_password_set_pattern_too_short);
                    return;
                }
                onInput(patternPwd);
            }
        });
        pinKeyboard.setOnKeyboardClickListener(new PINKeyboardView.OnKeyboardClickListener() {
            @Override
            public void onClickKeyboard(String keyValue) {
                pinIndicator.append(keyValue);
            }

            @Override
            public void onDeleteKeyboard() {
                pinIndicator.deleteDigit();
            }
        });
        pinIndicator.setOnPINFinishedListener(new PINIndicatorView.OnPINFinishedListener() {
            @Override
            public void onPINFinished(String pinText) {
                onInput(pinText);
            }
        });
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStyle(lockStyle == 101 ? 102 : 101);
            }
        });
        showStyle(resetPassword ? AppLockProvider.getLockStyle() : 101);
    }

    private void showStyle(int style) {
        lockStyle = style;
        firstInput = null;
        patternView.clearPattern();
        pinIndicator.reset();
        boolean pattern = style == 101;
        patternView.setVisibility(pattern ? View.VISIBLE : View.INVISIBLE);
        pinIndicator.setVisibility(pattern ? View.INVISIBLE : View.VISIBLE);
        pinKeyboard.setVisibility(pattern ? View.INVISIBLE : View.VISIBLE);
        titleText.setText(pattern ? R.string.guide_password_set_pattern_title : R.string.guide_password_set_pin_title);
        switchText.setText(pattern ? R.string.guide_password_set_use_pin : R.string.guide_password_set_use_pattern);
    }

    private void onInput(String input) {
        if (firstInput == null) {
            firstInput = input;
            if (lockStyle == 101) {
                patternView.clearPattern();
                titleText.setText(R.string.guide_password_set_confirm_pattern);
            } else {
                pinIndicator.reset();
                titleText.setText(R.string.guide_password_set_confirm_pin);
            }
        } else if (firstInput.equals(input)) {
            if (lockStyle == 101) {
                patternView.setDisplayMode(LockPatternView.MODE_SUCCESS);
                AppLockProvider.setUnlockGesture(input);
            } else {
                pinIndicator.setDisplayMode(PINIndicatorView.MODE_SUCCESS);
                AppLockProvider.setUnlockPin(input);
            }
            AppLockProvider.setLockStyle(lockStyle);
            passwordSet();
        } else {
            firstInput = null;
            if (lockStyle == 101) {
                patternView.setDisplayMode(LockPatternView.MODE_ERROR);
            } else {
                pinIndicator.setDisplayMode(PINIndicatorView.MODE_ERROR);
            }
            titleText.setText(R.string.guide_password_set_mismatch);
        }
    }

    private void passwordSet() {
        if (resetPassword) {
            Toast.makeText(AppFramework.getContext(), R.string.app_lock_password_changed_toast, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        } else {
            // The next step asks for the e-mail that a forgotten password is verified with (type
            // 2); skipping it sets no verification (-1).
            AppLockProvider.setForgetPasswordVerifyType(2);
            startActivity(new Intent(this, GuideEmailActivity.class));
        }
        finish();
    }

    /** In the guide, back is the step before: the choice of apps, which keeps what was chosen. */
    private void goBack() {
        if (!resetPassword) {
            startActivity(new Intent(this, GuideAppProtectedActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
