/*
 * Shows a two-button alert dialog built from a JSON string passed as an intent extra, over the
 * lock screen and with the screen kept on. onCreate sets the window flags and registers a receiver
 * that finishes the activity on the session-end broadcast. onResume builds and shows the dialog
 * once, and each button reports its click, dismisses the dialog and may open its URL. Dismissal
 * finishes the activity.
 */
package com.tormerio.app.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tormerio.app.framework.AppPermissions;
import com.tormerio.app.rtot.RtotManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends Activity implements DialogInterface.OnDismissListener {

	private AlertDialog dialog;
	/**
	 * Guards onResume so the dialog is built and shown once per activity instance, not again each
	 * time the activity returns to the foreground.
	 */
	private boolean shown = false;
	
	private BroadcastReceiver sessionEndReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		IntentFilter filter = new IntentFilter("hs.app.session.SESSION_END");
		// Only senders holding the permission from AppPermissions can deliver the broadcast;
		// onDestroy unregisters the receiver.
		registerReceiver(sessionEndReceiver, filter, AppPermissions.getSessionPermission(this), null);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(sessionEndReceiver);
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shown) {
			return;
		}
		shown = true;
		Intent intent = getIntent();
		if (intent != null) {
			String jsonString = intent.getStringExtra("JSONObject");
			String taskName = intent.getStringExtra("TaskName");
			try {
				AlertConfig config = new AlertConfig(this, new JSONObject(jsonString), taskName);
				JSONObject title = config.json.optJSONObject("title");
				JSONObject body = config.json.optJSONObject("body");
				final JSONObject button1 = config.json.optJSONObject("button1");
				final JSONObject button2 = config.json.optJSONObject("button2");
				// AlertManager starts this activity only after checking that title, body, button1
				// and button2 each carry non-empty text.
				dialog = new AlertDialog.Builder(config.activity)
						.setTitle(title.optString("text"))
						.setMessage(body.optString("text"))
						.setNegativeButton(button1.optString("text"), new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialogInterface, int which) {
								RtotManager.reportEvent(config.taskName, "button1_click");
								dialogInterface.dismiss();
								// optString yields an empty string when url is missing, so the
								// button then only dismisses.
								if (!button1.optString("url").isEmpty()) {
									try {
										config.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button1.optString("url"))));
									} catch (Exception e) {
										e.getLocalizedMessage();
									}
								}
							}
						})
						.setPositiveButton(button2.optString("text"), new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialogInterface, int which) {
								RtotManager.reportEvent(config.taskName, "button2_click");
								dialogInterface.dismiss();
								if (!button2.optString("url").isEmpty()) {
									try {
										config.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button2.optString("url"))));
									} catch (Exception e) {
										e.getLocalizedMessage();
									}
								}
							}
						}).create();
			} catch (JSONException e) {
				// Malformed JSON ends the activity before any event is reported.
				e.printStackTrace();
				finish();
				return;
			}
			if (dialog != null) {
				RtotManager.reportEvent(taskName, "Rtot Test Alert Show");
				dialog.show();
				// Dismissal through either button or back then reaches onDismiss and finishes the
				// activity.
				dialog.setOnDismissListener(this);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Only when finishing, such as after the session-end broadcast, so the dialog window is
		// not left attached to a destroyed activity.
		if (isFinishing() && dialog != null) {
			dialog.dismiss();
		}
		super.onStop();
	}
}
