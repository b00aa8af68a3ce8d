/*
 * Releases the MediaPlayer when playback completes. BatteryMonitorManager attaches it to each
 * high-temperature alarm player before start(), so that player is freed after one play.
 */
package com.bridazo.test.module.batterymonitor;

import android.media.MediaPlayer;

final class AlarmCompletionListener implements MediaPlayer.OnCompletionListener {

    final BatteryMonitorManager batteryMonitorManager;

	AlarmCompletionListener(BatteryMonitorManager batteryMonitorManager) {
        this.batteryMonitorManager = batteryMonitorManager;
    }

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		//播放完成后一定要 mediaPlayer.release();
		mediaPlayer.release();
	}
}
