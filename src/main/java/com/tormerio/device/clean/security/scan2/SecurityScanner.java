/*
 * Runs one security scan at a time over installed apps, APK files in shared storage, or a list the
 * caller supplies, and reports to a ProcessListener through a Handler. startScan claims the
 * scanning flag and initialises the engine. A new thread then builds the scan list and starts one
 * AppScanTask per item on the controller's executor. Each task's result is counted and posted as
 * onSecurityInfo. The result that brings the count to the list size posts onFinished and deletes
 * APP_INFO rows older than thirty days. reportError and every finish path clear scanning with
 * compareAndSet, so at most one terminal callback reaches the listener per scan.
 */
package com.tormerio.device.clean.security.scan2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.provider.MediaStore;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.ProcessListener;
import com.tormerio.device.clean.security.SecurityController;
import com.tormerio.device.clean.security.scan2.database.AppInfoDatabase;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.AppListLoader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class SecurityScanner {

    /**
     * Holds the tasks started for the current scan. It is cleared at each accepted startScan and
     * appended to from the worker thread, and a copy-on-write list lets other threads iterate it
     * meanwhile.
     */
    public final List<BackgroundTask> tasks = new CopyOnWriteArrayList();

    /**
     * Set by an accepted startScan and cleared by the first of finish, reportError or an empty
     * list. The worker loop and findApkFiles both stop early once it is false.
     */
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * listener and handler are replaced by each accepted startScan and read when each posted
     * callback runs, so callbacks reach the listener of the most recently accepted scan.
     */
    ProcessListener listener;
    Handler handler;

    public SecurityScanner() {
    }

    public void reportError(final int error, final String description) {
        // Reports only while a scan is running, and clears the flag in the same step, so a second
        // error or a later finish from the same scan is dropped.
        if (scanning.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            listener.onError(error, description);
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Start task to scan
     */
    public void startScan(final int scanType, final List<HSSecurityInfo> securityInfos, final AppFilter resolveInfoFilter,
                             final ProcessListener listener) {
        // A call made while a scan runs gets error code 2 on its own listener, posted through
        // FileUtils.ensureHandler(null), and changes no state of the running scan.
        if (!scanning.compareAndSet(false, true)) {
            FileUtils.ensureHandler(null).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        try {
                            listener.onError(2, "Scan is Running");
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                }
            });
            return;
        }
        // These are assigned after the running check, so a call that is rejected leaves the
        // running scan's listener and handler in place.
        this.listener = listener;
        this.handler = FileUtils.ensureHandler(null);
        // Init result 1001 ends the scan through reportError, which also clears scanning so a
        // later startScan can run. Any other result goes on to scan.
        final int errorCode = EngineHelper.initEngine();
        if (errorCode == 1001) {
            reportError(errorCode, "init AVLEngine failed");
            return;
        }
        tasks.clear();
        // A concurrent reportError may have cleared scanning since it was set, and onStarted is
        // then not posted.
        if (scanning.get()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (SecurityScanner.this.listener != null) {
                        try {
                            SecurityScanner.this.listener.onStarted();
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AtomicInteger counter = new AtomicInteger(0);
                    final List<HSSecurityInfo> result = new ArrayList();

                    List<HSSecurityInfo> scanList = new ArrayList<>();
                    // scanType 1 loads installed apps, 2 finds APK files, and 3 does both with the
                    // apps first. Type 4 copies securityInfos, and a null list there throws and
                    // ends in reportError with code 4. Any other type leaves the list empty, which
                    // finishes the scan at once.
                    switch (scanType) {
                        case 3:
                            scanList = AppListLoader.loadApps(HSSecurityInfo.class, resolveInfoFilter,false, true);
                            scanList.addAll(findApkFiles());
                            break;
                        case 1:
                            scanList = AppListLoader.loadApps(HSSecurityInfo.class, resolveInfoFilter,false, true);
                            break;
                        case 2:
                            scanList = findApkFiles();
                            break;
                        case 4:
                            scanList.addAll(securityInfos);
                            break;
                    }
                    // max is the list size, fixed before any task starts. Progress is reported as
                    // the counter out of max.
                    final int max = scanList.size();
                    if (max != 0) {
                        for (final HSSecurityInfo appInfo : scanList) {
                            // If scanning is cleared partway through, the thread returns and the
                            // remaining items get no task. Tasks already started still run and
                            // report.
                            if (scanning.get()) {
                                final AppScanTask task = new AppScanTask(new BackgroundTask.Callback(){
                                    @Override
                                    public void onPreExecute() {

                                    }
                                    @Override
                                    public void onResult(Object obj) {
                                        Object param = obj;
                                        final HSSecurityInfo securityInfo = (HSSecurityInfo) param;
                                        // The counter rises for every result, null included, so
                                        // the finish check is still reached when a task returns
                                        // null. Only non-null results are stored and reported.
                                        counter.incrementAndGet();
                                        if (securityInfo != null) {
                                            result.add(securityInfo);
                                            if (securityInfo.isSafe()){
                                                new StringBuilder().append(counter.get())
                                                        .append("/").append(max)
                                                        .append(" AppName:").append(securityInfo.getLabel())
                                                        .append(" pkg:").append(securityInfo.packageName)
                                                        .append(" isSafe:").append(securityInfo.isSafe());
                                            } else {
                                                new StringBuilder().append(counter.get())
                                                        .append("/").append(max)
                                                        .append(securityInfo);
                                            }
                                            // current is copied into a final local so the posted
                                            // Runnable reports this result's count rather than a
                                            // later value.
                                            final int current = counter.get();
                                            if (scanning.get()) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (SecurityScanner.this.listener != null) {
                                                            try {
                                                                SecurityScanner.this.listener.onSecurityInfo(current, max, securityInfo);
                                                            } catch (Exception e) {
                                                                new StringBuilder("exception:").append(e.getMessage());
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // Only the result that makes the counter equal max goes
                                        // on. With max 3, the first two results return here and
                                        // the third posts onFinished and prunes the database.
                                        if (counter.get() != max) {
                                            return;
                                        }
                                        // compareAndSet keeps onFinished from being posted after
                                        // reportError has already ended the scan. The pruning
                                        // below runs in both cases.
                                        if (scanning.compareAndSet(true, false)) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (SecurityScanner.this.listener != null) {
                                                        try {
                                                            SecurityScanner.this.listener.onFinished();
                                                        } catch (Exception e) {
                                                            new StringBuilder("exception:").append(e.getMessage());
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                        final AppInfoDatabase appInfoDatabase = AppInfoDatabase.getInstance();
                                        final SQLiteDatabase db = appInfoDatabase.getWritableDatabase();
                                        db.beginTransaction();
                                        try {
                                            // 2592000000 ms is thirty days, and dividing by 1000
                                            // gives a cutoff in seconds. For example, a current
                                            // time of 2600000000000 ms gives a cutoff of
                                            // 2597408000, and rows with a lower DATE_TIME are
                                            // deleted.
                                            final long oneMonthBefore = (System.currentTimeMillis() - 2592000000L) / 1000;
                                            final StringBuilder sb = new StringBuilder();
                                            sb.append("DELETE FROM APP_INFO WHERE");
                                            sb.append(" DATE_TIME").append("<").append(oneMonthBefore);
                                            // If the delete throws, the exception is caught and
                                            // the transaction ends without being marked
                                            // successful. The delete is then not committed, and
                                            // the finish already posted is unaffected.
                                            db.execSQL(sb.toString());
                                            db.setTransactionSuccessful();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            new StringBuilder("err:").append(e.getMessage());
                                        } finally {
                                            db.endTransaction();
                                        }
                                    }
                                    @Override
                                    public void onError(final int errorCode, final Exception exception) {
                                        // A failing task ends the whole scan with its own error
                                        // code, unless another terminal callback came first.
                                        reportError(errorCode, exception.getMessage());
                                    }

                                    @Override
                                    public void onProgress(final Object o) {

                                    }
                                });
                                // Each task gets a one-element array, because AppScanTask reads
                                // only the first element.
                                task.executeOn(SecurityController.getInstance().taskExecutor, new HSSecurityInfo[]{appInfo});
                                tasks.add(task);
                            } else {
                                return;
                            }
                        }
                    } else if (scanning.compareAndSet(true, false)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (SecurityScanner.this.listener != null) {
                                    try {
                                        SecurityScanner.this.listener.onFinished();
                                    } catch (Exception e) {
                                        new StringBuilder("exception:").append(e.getMessage());
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building the list or starting tasks ends the scan with
                    // code 4.
                    reportError(4, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Queries MediaStore for entries whose path ends in .apk, ignoring case, and builds one info
     * per file with sourceType 2 so AppScanTask scans it by path. Reading stops once scanning is
     * false and returns what was collected so far. A null cursor gives an empty list.
     */
    final List<HSSecurityInfo> findApkFiles() {
        final Cursor cur = AppFramework.getContext().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] {
            MediaStore.Files.FileColumns.DATA
        }, "_data like ?  COLLATE NOCASE", new String[] {
            "%.apk"
        }, null);
        final List<HSSecurityInfo> result = new ArrayList();
        if (cur != null) {
            try {
                final int colIdx = cur.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                while (cur.moveToNext() && scanning.get()) {
                    final HSSecurityInfo secInfo = new HSSecurityInfo();
                    final String filePath = cur.getString(colIdx);
                    secInfo.parseApkFile(new File(filePath));
                    secInfo.sourceType = 2;
                    result.add(secInfo);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return result;
    }

}
