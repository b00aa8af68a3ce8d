/*
 * Lets a broadcast with the debug action change runtime switches. register() attaches one shared
 * receiver once per process. Each intent changes at most one setting, checked in this order: log,
 * then test, then ad-source priority. The log extra sets both log flags, the test extra sets the
 * test flag, and the priority extra pins CTService.adSourceType to a named source or clears it.
 */
package com.pridefen.ads.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridefen.ads.config.DebugSwitches;
import com.pridefen.ads.core.CTService;
import com.pridefen.ads.utils.YeLog;

public final class DebugSwitchReceiver {

	private static String ACTION = "com.pridefen.ads.Debug";

	private static String KEY_LOG = "LOG";
	private static String KEY_TEST = "TEST";
	private static String KEY_PRI = "PRI";


	public static void register(Context context) {
		// The static flag turns repeat calls into no-ops, so the receiver stays registered only
		// with the first context passed in.
		if(!registered){
			registered = true;
			IntentFilter action = new IntentFilter();
			action.addAction(ACTION);
			context.registerReceiver(receiver, action);
		}

	}
	private static boolean registered = false;

	private static BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(KEY_LOG)) {
				boolean enabled = intent.getBooleanExtra(KEY_LOG, false);
				YeLog.dp("DebugSwitchReceiver::LogSwitch %s", "--"+enabled);
				DebugSwitches.logEnabled = enabled;
				DebugSwitches.logPrintEnabled = enabled;
			} else if (intent.hasExtra(KEY_TEST)) {
				boolean enabled = intent.getBooleanExtra(KEY_TEST, false);
				YeLog.dp("DebugSwitchReceiver::TestSwitch %s", "--"+enabled);
				DebugSwitches.testEnabled = enabled;
			} else if(intent.hasExtra(KEY_PRI)) {
				String value = intent.getStringExtra(KEY_PRI);
				YeLog.dp("DebugSwitchReceiver::AdsPriority %s", "--"+value);
				if (value == null) {
					value = "default";
				}
				// A missing or non-string value falls to "default", which clears adSourceType to
				// null; any unknown string matches no case and leaves it unchanged.
				switch (value) {
					case "default":
						CTService.adSourceType = null;
						break;
					case "ct":
						CTService.adSourceType = "ct";
						break;
					case "fb":
						CTService.adSourceType = "fb";
						break;
					case "ad_c":
						CTService.adSourceType = "ad_c";
						break;
					case "ad_d":
						CTService.adSourceType = "ad_d";
						break;
				}
			}
		}
	};

}
