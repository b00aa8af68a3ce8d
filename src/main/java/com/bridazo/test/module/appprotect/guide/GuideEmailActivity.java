/*
 * Final guide step, which asks for an email used for password recovery. Start checks the trimmed
 * text against a pattern, stores the email through AppLockProvider and completes the guide. Skip
 * stores a verify type of -1 instead and also completes the guide. The toolbar back and the
 * hardware back key both reopen GuidePasswordSetActivity. Typed text survives recreation through
 * the saved instance state.
 */
package com.bridazo.test.module.appprotect.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;

import java.util.regex.Pattern;

public class GuideEmailActivity extends AppLockBaseActivity {
	private EditText emailEdit;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_email);

		Toolbar guideEmailToolbar = (Toolbar) findViewById(R.id.guide_email_toolbar);
		setSupportActionBar(guideEmailToolbar);
		android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		assert actionBar != null;
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");

		guideEmailToolbar.setNavigationIcon(R.drawable.svg_back);
		// Back starts a new GuidePasswordSetActivity and finishes this screen; onKeyDown does the
		// same for the hardware back key.
		guideEmailToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				startActivity(new Intent(GuideEmailActivity.this, GuidePasswordSetActivity.class));
				finish();
			}
		});
		StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));

		emailEdit = (EditText) findViewById(R.id.guide_email_edit_text);


		findViewById(R.id.guide_email_start_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				String email = emailEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(email) && Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$").matcher(email).matches()) {
					// The keyboard is hidden only when a focused view with a window token exists.
					if (GuideEmailActivity.this.getCurrentFocus() != null && GuideEmailActivity.this.getCurrentFocus().getWindowToken() != null) {
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(GuideEmailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					}
					// The email is stored before completeGuide runs, so it is already saved when
					// the guide ends.
					AppLockProvider.setForgetPasswordUserEmail(email);
					AppLockGuideManager.getInstance().completeGuide(GuideEmailActivity.this);
					Analytics.logEventWithKeyValues("AppLock_PageSetEmail_BtnStart_Clicked","ClickedResult","Right Email");
				} else {
					Toast.makeText(AppFramework.getContext(), R.string.guide_email_check_email_form, Toast.LENGTH_SHORT).show();
					Analytics.logEventWithKeyValues("AppLock_PageSetEmail_BtnStart_Clicked","ClickedResult","Wrong Email");
				}
			}
		});

		findViewById(R.id.guide_email_skip_text).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Skip stores -1 as the verify type instead of an email, then ends the guide;
				// unlike Start, it hides the keyboard after completing.
				AppLockProvider.setForgetPasswordVerifyType(-1);
				AppLockGuideManager.getInstance().completeGuide(GuideEmailActivity.this);
				if (GuideEmailActivity.this.getCurrentFocus() != null && GuideEmailActivity.this.getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(GuideEmailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
				}
			}
		});
		Analytics.logEvent("AppLock_PageSetEmail_Viewed");
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(GuideEmailActivity.this, GuidePasswordSetActivity.class));
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only a non-empty saved email is restored, which matches onSaveInstanceState storing
		// nothing for blank input.
		if (!TextUtils.isEmpty(savedInstanceState.getString("email")))
			emailEdit.setText(savedInstanceState.getString("email"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Trimmed the same way as the Start handler's input.
		String email = emailEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(email))
			outState.putString("email",email);
	}
}
