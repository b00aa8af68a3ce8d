package com.bridazo.test.module.appprotect.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity2;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.guide.GuidePasswordSetActivity;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderSelfieSettingActivity;

/**
 * The app lock's settings: change the password (pattern or PIN), the lock mode (relock type 1:
 * an app unlocked once stays unlocked until the screen goes off; 2: it locks each time it is
 * opened) and the intruder selfie.
 */
public class AppLockSettingActivity extends AppLockBaseActivity2 {

    private TextView passwordTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_lock_setting_toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setTitle(getString(R.string.app_lock_setting_toolbar_title));
        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        passwordTypeText = (TextView) findViewById(R.id.app_lock_setting_password_type);
        findViewById(R.id.app_lock_setting_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppLockSettingActivity.this, GuidePasswordSetActivity.class)
                        .putExtra(GuidePasswordSetActivity.INTENT_EXTRA_IS_RESET_PASSWORD, true));
            }
        });

        RadioGroup relockGroup = (RadioGroup) findViewById(R.id.app_lock_setting_relock_group);
        ((RadioButton) findViewById(AppLockProvider.getRelockType() == 2
                ? R.id.app_lock_setting_relock_every_time : R.id.app_lock_setting_relock_after_screen_off)).setChecked(true);
        relockGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppLockProvider.setRelockType(checkedId == R.id.app_lock_setting_relock_every_time ? 2 : 1);
            }
        });

        findViewById(R.id.app_lock_setting_intruder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppLockSettingActivity.this, IntruderSelfieSettingActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the password may just have been changed from pattern to PIN or back
        passwordTypeText.setText(AppLockProvider.getLockStyle() == 102
                ? R.string.app_lock_setting_password_type_pin : R.string.app_lock_setting_password_type_pattern);
    }
}
