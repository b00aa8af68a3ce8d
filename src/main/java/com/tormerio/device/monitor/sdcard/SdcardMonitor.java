/*
 * Keeps the media index in step with changes on external storage. A single instance, built on
 * first use of InstanceHolder, registers a receiver for mount and unmount broadcasts, attaches a
 * listener to an SdcardFileObserver on the storage root and starts watching; the receiver restarts
 * or stops the observer as storage comes and goes. Every reported path goes through
 * updateMediaIndex, which scans existing .apk files and drops index rows for paths that no longer
 * exist. startWatching also schedules a periodic job for HSJobService.
 */
package com.tormerio.device.monitor.sdcard;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.sdcard.jobschedule.HSJobService;

import java.io.File;

public final class SdcardMonitor {
    public volatile boolean enabled = false;
    /**
     * Read once at construction; if it is empty, no receiver, observer or job is set up and
     * fileObserver stays null.
     */
    private String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    SdcardFileObserver fileObserver;
    /**
     * A mount reruns startWatching, rescheduling the job and restarting the observer; an unmount
     * only stops the observer.
     */
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                startWatching();
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                fileObserver.stopWatching();
            }
        }
    };

    /**
     * Private, so the instance comes only from InstanceHolder; a failed receiver registration is
     * swallowed and watching still starts.
     */
    private SdcardMonitor() {
        if (!TextUtils.isEmpty(rootPath)) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                AppFramework.getContext().registerReceiver(mediaReceiver, intentFilter);
            } catch (Exception ex) {
                new StringBuilder("exception:").append(ex.getMessage());
            }

            fileObserver = new SdcardFileObserver(rootPath, SdcardFileObserver.EVENT_MASK);
            fileObserver.listener = new SdcardFileObserver.SdcardEventListener() {
                @Override
                public void onFileCreated(String path) {
                    updateMediaIndex(new File(path));
                }

                @Override
                public void onFileMoved(String from, String to) {
                    if (from != null) {
                        updateMediaIndex(new File(from));
                    }
                    updateMediaIndex(new File(to));
                }

                @Override
                public void onFileDeleted(String path) {
                    updateMediaIndex(new File(path));
                }
            };
            startWatching();
        }
    }

    /**
     * An existing file goes to the media scanner only when its name ends in .apk, ignoring case,
     * and other existing files are left alone; for a missing file, the external MediaStore row
     * with that exact path is deleted.
     */
    static void updateMediaIndex(File file) {
        if (file.exists()) {
            String path = file.getName().toLowerCase();
            if (path.endsWith(".apk")) {
                MediaScannerConnection.scanFile(AppFramework.getContext(), new String[]{file.getPath()}, null, null);
            }
        } else {
            AppFramework.getContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getPath()});
        }
    }

    /**
     * The job is scheduled on Lollipop and later whatever the storage state, while the observer
     * starts only when storage is mounted.
     */
    final void startWatching() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int JOB_ID = 1;
            JobInfo.Builder builder = new JobInfo.Builder(
                    JOB_ID,
                    new ComponentName(AppFramework.getContext().getPackageName(), HSJobService.class.getName())
            );
            // 4 * 60 * 60 * 1000 ms is 14,400,000 ms, or four hours; the job also needs the device
            // to be charging and is persisted across reboots.
            builder.setPeriodic(4 * 60 * 60 * 1000);
            builder.setRequiresCharging(true);
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) AppFramework.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with the same JOB_ID replaces a pending job with that ID, so repeated
            // mounts do not pile up jobs.
            jobScheduler.schedule(builder.build());
        }
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            final SdcardFileObserver observer = fileObserver;
            observer.tag = SdcardFileObserver.class.getSimpleName();
            // The observer is started on its own handler rather than on the calling thread.
            observer.handler.post(new Runnable() {
                @Override
                public void run() {
                    observer.startWatching();
                }
            });
        }
    }

    /**
     * Recurses from path, calling updateMediaIndex on each .apk file; level counts depth, so a
     * start at 0 lists path and up to four levels of subdirectories below it, and a call at level
     * 5 returns at once. An error such as an unreadable directory ends only the call that met it.
     */
    public void scanApkFiles(String path, int level) {
        if (level > 4) {
            return;
        }
        try {
            File parent = new File(path);
            if (parent.exists() && parent.isDirectory()) {
                for (File file : parent.listFiles()) {
                    if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
                        updateMediaIndex(file);
                    } else {
                        // Non-.apk files also land here but fail the isDirectory test and return
                        // at once.
                        scanApkFiles(file.getAbsolutePath(), level + 1);
                    }
                }
            }
        } catch (Exception ex) {
            new StringBuilder("err:").append(ex.getMessage());
        }
    }

    /**
     * The holder class delays building the monitor, and with it the receiver, observer and job,
     * until getInstance is first called; class initialization runs this once.
     */
    public static final class InstanceHolder {
        private static final SdcardMonitor instance = new SdcardMonitor();

        public static SdcardMonitor getInstance() {
            return instance;
        }
    }
}
