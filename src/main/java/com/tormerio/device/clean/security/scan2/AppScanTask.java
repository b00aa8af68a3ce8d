/*
 * Scans one HSSecurityInfo in the background and returns that same object with its danger level,
 * virus name and descriptions filled in. doInBackground takes the first element of its params.
 * Unless the engine's ability mode is 2, it checks AppInfoDatabase first. An unrecorded entry is
 * scanned through fillScanResult and stored as a new APP_INFO row. A recorded entry only gets
 * descriptions looked up from its existing virusName.
 */
package com.tormerio.device.clean.security.scan2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.content.BaseAppInfo;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.scan2.database.AppInfoDatabase;
import com.tormerio.device.common.task.BackgroundTask;

import java.io.File;

public final class AppScanTask extends BackgroundTask {

    public AppScanTask(final Callback cb) {
        super(cb);
    }

    /**
     * Fills the danger level, virus name and virus descriptions of the given info from the engine.
     */
    private static HSSecurityInfo fillScanResult(final HSSecurityInfo securityInfo) {
        // A null info returns null before the engine is touched.
        if (securityInfo == null) {
            return null;
        }
        BaseAppInfo resultInfo = null;
        final boolean isLoadPath = securityInfo.sourceType == 2; // Scan by apk file?
        // sourceType 2 scans the APK file by its path, and sourceType 1 scans an installed app by
        // its package name. Any other type, or an empty path or package name, leaves resultInfo
        // null, so dangerLevel and virusName keep their earlier values.
        if (isLoadPath && !TextUtils.isEmpty(securityInfo.filePath)) {
            resultInfo = AVLEngine.scanFile(securityInfo.filePath);
        } else if (securityInfo.sourceType == 1 && !TextUtils.isEmpty(securityInfo.packageName)) {
            resultInfo = AVLEngine.scanInstalledApp(AppFramework.getContext(), securityInfo.packageName);
        }
        if (resultInfo != null) {
            // When the engine reports a path, the info is re-parsed from that file instead of
            // taking the engine's descriptions. The danger level and virus name are set afterwards
            // in both cases.
            if (!TextUtils.isEmpty(resultInfo.getPath())) {
                securityInfo.parseApkFile(new File(resultInfo.getPath()));
            } else {
                securityInfo.setVirusDescriptions(resultInfo.getDescriptions());
            }
            int dangerLevel = 0;
            // Maps the engine's level onto this app's scale: 0 stays 0, 1 becomes 200, and 2
            // becomes 100. Any other value, such as 3 or -1, becomes 300.
            switch (resultInfo.getDangerLevel()) {
                case 0:
                    break;
                case 1:
                    dangerLevel = 200;
                    break;
                case 2:
                    dangerLevel = 100;
                    break;
                default:
                    dangerLevel = 300;
                    break;
            }
            securityInfo.dangerLevel = dangerLevel;
            securityInfo.virusName = resultInfo.getVirusName();
        }
        // This runs even without an engine result, so an existing virusName still gets
        // descriptions. It replaces any descriptions set from resultInfo.getDescriptions().
        if (!TextUtils.isEmpty(securityInfo.virusName)) { // fill virus description via virusName
            securityInfo.setVirusDescriptions(AVLEngine.getVirusDescriptions(AppFramework.getContext(), securityInfo.virusName));
        }
        return securityInfo;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Only the first element is scanned, and a null or empty array makes the task return null.
        final HSSecurityInfo[] infos = (HSSecurityInfo[]) params;
        final HSSecurityInfo taskParam = infos != null && infos.length > 0 ? infos[0] : null;
        if (taskParam != null) {
            // When running is false, the info is returned as it came in, with no scan and no
            // database write.
            if (running.get()) {
                // When the ability mode is 2, the info is scanned directly and the database is neither
                // read nor written.
                if (AVLEngine.getAbilityMode() == 2) {
                    fillScanResult(taskParam);
                } else if (!AppInfoDatabase.getInstance().isRecorded(taskParam)) {
                    // Not recorded yet: scan it and store the result
                    fillScanResult(taskParam);
                    final AppInfoDatabase appInfoDatabase = AppInfoDatabase.getInstance();
                    final SQLiteDatabase db = appInfoDatabase.getWritableDatabase();
                    final ContentValues cv = new ContentValues();
                    cv.put("PACKAGE_NAME", taskParam.packageName);
                    // The hash and level are read after fillScanResult, which may have re-parsed
                    // the APK. DATE_TIME is stored in seconds to match the seconds cutoff
                    // SecurityScanner uses when it deletes old APP_INFO rows.
                    cv.put("APK_CODE", taskParam.getApkHash());
                    cv.put("DANGER_LEVEL", taskParam.dangerLevel);
                    cv.put("VIRUS_NAME", taskParam.virusName);
                    cv.put("DATE_TIME", System.currentTimeMillis() / 1000);
                    db.insert("APP_INFO", null, cv);
                } else if (!TextUtils.isEmpty(taskParam.virusName)) {
                    // fill virus description via virusName
                    taskParam.setVirusDescriptions(AVLEngine.getVirusDescriptions(AppFramework.getContext(), taskParam.virusName));
                }
            }
        }
        return taskParam;
    }

}
