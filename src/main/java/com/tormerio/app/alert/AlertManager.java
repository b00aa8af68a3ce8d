/*
 * Keeps a single instance holding a name-to-alert map and a listener that reads the RtotTestAlert
 * content from RtotManager and, if it passes validation, starts AlertActivity with that JSON and
 * task name. Validation requires title, body, button1 and button2 objects each with non-empty
 * text, which are exactly the fields AlertActivity reads for its dialog.
 */
package com.tormerio.app.alert;

import android.content.Intent;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.rtot.RtotManager;
import com.tormerio.commons.events.EventObserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class AlertManager {
	private static final AlertManager instance = new AlertManager();
	/** Set when a session starts; the app's receiver of session starts sets it. */
	public boolean sessionStarted;
	private final Map<String, Alert> alerts = new HashMap<>();
	public final EventObserver sessionEndListener = new EventObserver() {
		@Override
		public final void onEvent(String eventName) {
			// The event name is ignored; every event re-reads the content.
			JSONObject jsonContent = RtotManager.getInstance().getContent("RtotTestAlert");
			String taskName = "RtotTestAlert";
			if (isLegalJSon(jsonContent)) {
				Intent i = new Intent(AppFramework.getContext(), AlertActivity.class);
				// NEW_TASK is needed because the application context, not an activity, starts it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("JSONObject", jsonContent.toString());
				i.putExtra("TaskName", taskName);
				AppFramework.getContext().startActivity(i);
			}
		}
	};

	private AlertManager() {
	}

	public static AlertManager getInstance() {
		return instance;
	}

	/** The alert registered under the name, or null. */
	public Alert getAlert(String name) {
		return alerts.get(name);
	}

	/**
	 * Button url fields are not checked; an empty url just means no link.
	 */
	private boolean isLegalJSon(JSONObject json) {
		if (json == null) {
			return false;
		}
		JSONObject title = json.optJSONObject("title");
		if (title == null || title.optString("text").isEmpty()) {
			return false;
		}
		JSONObject body = json.optJSONObject("body");
		if (body == null || body.optString("text").isEmpty()) {
			return false;
		}
		JSONObject button1 = json.optJSONObject("button1");
		if (button1 == null || button1.optString("text").isEmpty()) {
			return false;
		}
		JSONObject button2 = json.optJSONObject("button2");
		if (button2 == null || button2.optString("text").isEmpty()) {
			return false;
		}
		return true;
	}
}
