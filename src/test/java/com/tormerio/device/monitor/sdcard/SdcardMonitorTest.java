package com.tormerio.device.monitor.sdcard;

import static com.bridazo.test.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.tormerio.device.monitor.sdcard.jobschedule.HSJobService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Files created and deleted on the emulated external storage reach SdcardMonitor, which keeps the
 * media index in step. Robolectric (4.18, SDK 35) delivers FileObserver events itself, from a
 * java.nio WatchService on the directory: creates and deletes arrive as CREATE and DELETE.
 */
@RunWith(RobolectricTestRunner.class)
public class SdcardMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{'P', 'K', 3, 4});
        out.close();
    }

    private boolean deleteRecordedFor(File file) {
        for (ShadowContentResolver.DeleteStatement statement
                : shadowOf(app.getContentResolver()).getDeleteStatements()) {
            if (statement.getUri().equals(MediaStore.Files.getContentUri("external"))
                    && "_data=?".equals(statement.getWhere())
                    && Arrays.equals(new String[]{file.getPath()}, statement.getSelectionArgs())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void createdAndDeletedFilesReachTheMediaIndexAndThePeriodicJobRescansApks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        SdcardMonitor monitor = SdcardMonitor.InstanceHolder.getInstance();
        // The observer starts on its own thread; once a later message there has run, it watches.
        final CountDownLatch started = new CountDownLatch(1);
        monitor.fileObserver.handler.post(started::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));

        final File apk = new File(root, "game.apk");
        write(apk);
        waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(apk.getPath()));
        // Only apk files are rescanned.
        File note = new File(root, "note.txt");
        write(note);
        assertTrue(apk.delete());
        waitFor(() -> deleteRecordedFor(apk));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(note.getPath()));

        // Every four hours while charging, kept over reboots: the rescan job.
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(HSJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertEquals(4 * 60 * 60 * 1000L, job.getIntervalMillis());
        assertTrue(job.isRequireCharging());
        assertTrue(job.isPersisted());

        // The job indexes apk files in five directory levels, the root and four below it.
        final File shallow = new File(root, "Download/old/app.apk");
        final File deepest = new File(root, "a/b/c/d/app.apk");
        final File tooDeep = new File(root, "a/b/c/d/e/app.apk");
        write(shallow);
        write(deepest);
        write(tooDeep);
        HSJobService service = Robolectric.buildService(HSJobService.class).create().get();
        assertTrue(service.onStartJob(null));
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shallow.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(deepest.getPath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(tooDeep.getPath()));
    }
}
