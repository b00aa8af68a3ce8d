/*
 * Computes per-package usage scores from the daily usage records joined with package info and
 * returns them as an in-memory cursor with columns package_name, scoreInRunning and scoreInAll. It
 * runs three SQL sums in one transaction: totals over all rows, totals over the requested
 * packages, and per-package totals for those packages. Each score is a weighted mean of the
 * package's percentage shares of memory, CPU, traffic and wake lock. The weights depend on the
 * database scale factor and on what the platform supports. scoreInRunning measures shares against
 * the requested packages and scoreInAll against everything.
 */
package com.tormerio.device.monitor.usage.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormerio.device.monitor.usage.TrafficStatsHelper;

public final class AppUsageScores {
    /**
     * packageNames is pasted verbatim into a SQL IN (...) list, so it must already be in SQL list
     * form, such as quoted names separated by commas. Returns null for null or empty input. If any
     * step throws, the stack trace is printed and the cursor is returned with whatever rows were
     * added before the failure.
     */
    public static Cursor queryAppScores(String packageNames) {
        if (TextUtils.isEmpty(packageNames)) {
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                "package_name",
                "scoreInRunning",
                "scoreInAll"
        });
        SQLiteDatabase sqLiteDatabase = UsageDatabase.getInstance().getReadableDatabase();
        sqLiteDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("SELECT package_name, SUM(memory_usage) AS MEMORY,");
            selection.append("SUM(cpu_time) AS CPU,");
            selection.append("SUM(traffic_data) AS TRAFFIC,");
            selection.append("SUM(wake_lock) AS WAKELOCK");
            selection.append(" FROM usage_daily_transaction,package_info");
            selection.append(" WHERE package_info.pid=usage_daily_transaction.pid");
            float memorySum = 0, memorySelected = 0, memoryPkg, memoryRatio;
            long cpuSum = 0, cpuSelected = 0, cpuPkg, cpuRatio;
            long trafficSum = 0, trafficSelected = 0, trafficPkg, trafficRatio;
            long wakeLockSum = 0, wakeLockSelected = 0, wakeLockPkg, wakeLockRatio;
            // An aggregate query without GROUP BY yields one row even when nothing matches, so
            // this reads the totals across all packages.
            cursor = sqLiteDatabase.rawQuery(selection.toString(), null);
            if (cursor.moveToFirst()) {
                memorySum = cursor.getFloat(cursor.getColumnIndex("MEMORY"));
                cpuSum = cursor.getLong(cursor.getColumnIndex("CPU"));
                trafficSum = cursor.getLong(cursor.getColumnIndex("TRAFFIC"));
                wakeLockSum = cursor.getLong(cursor.getColumnIndex("WAKELOCK"));
            }
            cursor.close();
            // The same builder is extended, so this query and the grouped one below both keep the
            // package filter.
            selection.append(" AND package_name in (").append(packageNames).append(')');
            cursor = sqLiteDatabase.rawQuery(selection.toString(), null);
            if (cursor.moveToFirst()) {
                memorySelected = cursor.getFloat(cursor.getColumnIndex("MEMORY"));
                cpuSelected = cursor.getLong(cursor.getColumnIndex("CPU"));
                trafficSelected = cursor.getLong(cursor.getColumnIndex("TRAFFIC"));
                wakeLockSelected = cursor.getLong(cursor.getColumnIndex("WAKELOCK"));
            }
            float memoryWeight = 0;
            cursor.close();
            if (memorySum > 0) {
                memoryWeight = 1 / UsageDatabase.getInstance().getScaleFactor();
            }
            float cpuWeight = 0;
            if (cpuSum > 0 && TrafficStatsHelper.isPreNougat()) {
                cpuWeight = 1 / UsageDatabase.getInstance().getScaleFactor();
            }
            float trafficWeight = 0;
            if (trafficSum > 0 && TrafficStatsHelper.isSystemTrafficSupported()) {
                trafficWeight = 2 / UsageDatabase.getInstance().getScaleFactor();
            }
            // wake locks are checked but never count towards the score
            final float wakelockWeight = 0;
            if (wakeLockSum > 0) {
                UsageDatabase.getInstance();
                TrafficStatsHelper.shouldSkipTraffic();
            }
            // Only the ratio of the weights matters. With memory and traffic active the weights
            // are 1/f and 2/f for scale factor f, so f cancels and the score is (memory share + 2
            // × traffic share) / 3. A zero total is replaced by 1 to avoid dividing by zero; every
            // weight is then zero and every score comes out 0.
            float weight = memoryWeight + cpuWeight + trafficWeight + wakelockWeight;
            if (weight <= 0) {
                weight = 1;
            }

            cursor = sqLiteDatabase.rawQuery(selection.append(" GROUP BY package_name").toString(), null);
            new StringBuilder().append("memoryWeight:").append(memoryWeight).append(" cpuWeight:").append(cpuWeight).append(" trafficWeight:").append(trafficWeight).append(" wakelockWeight:").append(wakelockWeight);
            while (cursor.moveToNext()) {
                final String pkg = cursor.getString(cursor.getColumnIndex("package_name"));
                memoryPkg = cursor.getFloat(cursor.getColumnIndex("MEMORY"));
                cpuPkg = cursor.getLong(cursor.getColumnIndex("CPU"));
                trafficPkg = cursor.getLong(cursor.getColumnIndex("TRAFFIC"));
                wakeLockPkg = cursor.getLong(cursor.getColumnIndex("WAKELOCK"));
                // The CPU, traffic and wake lock ratios are longs, so their division truncates: 1
                // of 3 units gives 33, not 33.3. The memory ratio keeps its fraction.
                memoryRatio = cpuRatio = trafficRatio = wakeLockRatio = 0;
                if (memorySelected > 0) {
                    memoryRatio = 100 * memoryPkg / memorySelected;
                }
                if (cpuSelected > 0) {
                    cpuRatio = 100 * cpuPkg / cpuSelected;
                }
                if (trafficSelected > 0) {
                    trafficRatio = 100 * trafficPkg / trafficSelected;
                }
                if (wakeLockSelected > 0) {
                    wakeLockRatio = 100 * wakeLockPkg / wakeLockSelected;
                }
                // Example: a package holding 40% of the requested packages' memory and 10% of
                // their traffic, with those two weights active, scores (40 + 2 × 10) / 3 = 20.
                final float scoreInRunning = (memoryRatio * memoryWeight + cpuRatio * cpuWeight + trafficRatio * trafficWeight + wakeLockRatio * wakelockWeight) / weight;
                memoryRatio = cpuRatio = trafficRatio = wakeLockRatio = 0;
                if (memorySum > 0) {
                    memoryRatio = 100 * memoryPkg / memorySum;
                }
                if (cpuSum > 0) {
                    cpuRatio = 100 * cpuPkg / cpuSum;
                }
                if (trafficSum > 0) {
                    trafficRatio = 100 * trafficPkg / trafficSum;
                }
                if (wakeLockSum > 0) {
                    wakeLockRatio = 100 * wakeLockPkg / wakeLockSum;
                }
                final float scoreInAll = (memoryRatio * memoryWeight + cpuRatio * cpuWeight + trafficRatio * trafficWeight + wakeLockRatio * wakelockWeight) / weight;
                // Scores at or below zero are reported as 0.
                Object[] rowObject = new Object[]{
                        pkg,
                        (scoreInRunning <= 0 ? 0 : scoreInRunning),
                        (scoreInAll <= 0 ? 0 : scoreInAll)
                };

                matrixCursor.addRow(rowObject);
            }
            cursor.close();
            // The transaction is marked successful only once every row has been added;
            // endTransaction in finally runs in both cases.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            sqLiteDatabase.endTransaction();
        }
        return matrixCursor;
    }
}
