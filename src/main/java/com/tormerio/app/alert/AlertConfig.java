/*
 * Bundles the showing activity, the alert's JSON content and its task name for the dialog's click
 * handlers.
 */
package com.tormerio.app.alert;

import android.app.Activity;

import org.json.JSONObject;

public final class AlertConfig {

	/** 弹出 alert 的 activity **/
	Activity activity;
	JSONObject json;
	String taskName;

	public AlertConfig(Activity ac, JSONObject json, String taskName) {
		this.activity = ac;
		this.json = json;
		this.taskName = taskName;
	}
}
