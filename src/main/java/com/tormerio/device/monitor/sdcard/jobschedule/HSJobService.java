package com.tormerio.device.monitor.sdcard.jobschedule;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Environment;

import com.tormerio.device.monitor.sdcard.SdcardMonitor;

/**
 * The periodic job SdcardMonitor schedules (every four hours, while charging): rescans the apk
 * files on external storage into the media index, for changes the file observer missed.
 */
public class HSJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdcardMonitor.InstanceHolder.getInstance().scanApkFiles(
                        Environment.getExternalStorageDirectory().getAbsolutePath(), 0);
                jobFinished(params, false);
            }
        }).start();
        // The scan goes on in the thread above.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
