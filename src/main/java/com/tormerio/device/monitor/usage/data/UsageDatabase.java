/*
 * Stores app usage and mobile data counters in one SQLite database with a package table and two
 * per-day tables keyed by package row id and local midnight. Each save method first upserts
 * package rows through savePackageInfo, which writes each package's row id into the info's
 * firstSeenTime field, then uses that id to insert today's row or add to it, all inside one
 * transaction. For mobile data, computeMobileDelta must run before saveMobileUsage: it derives
 * backgroundTime as the rise of wakeTime over the stored abs_mobile_data, and saveMobileUsage then
 * overwrites abs_mobile_data with the new wakeTime and adds backgroundTime to today's total.
 */
package com.tormerio.device.monitor.usage.data;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UsageDatabase extends SQLiteOpenHelper {

    /**
     * Opens UsageData.db at schema version 1 with the app context from AppFramework; because
     * onUpgrade is empty, raising this number alone changes no existing table.
     */
    private UsageDatabase() {
        super(AppFramework.getContext(), "UsageData.db", null, 1);
    }

    public static UsageDatabase getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The index name is table_column_index, e.g. (package_info, package_name) gives CREATE INDEX
     * IF NOT EXISTS package_info_package_name_index ON package_info(package_name); names are
     * concatenated unescaped, so only fixed identifiers are passed.
     */
    private static void createIndex(SQLiteDatabase db, final String table, final String column) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX IF NOT EXISTS ")
                .append(table)
                .append("_")
                .append(column)
                .append("_index")
                .append(" ON ")
                .append(table)
                .append("(")
                .append(column)
                .append(");");

        db.execSQL(sb.toString());
    }

    /**
     * Splits the infos into packages already in package_info and new ones, then writes the
     * absolute counters: lastUsedTime to abs_cpu_time, networkTime to abs_wake_lock and wakeTime
     * to abs_mobile_data or abs_traffic_data depending on isMobileData. Afterwards each info's
     * firstSeenTime holds its package row id, which the callers use as pid in the per-day tables.
     * Names are stored lowercase, and the caller's transaction covers all writes here.
     */
    private void savePackageInfo(List<HSAppUsageInfo> appUsageInfos, boolean isMobileData) {
        if (appUsageInfos == null || appUsageInfos.size() == 0) {
            return;
        }

        List<HSAppUsageInfo> insert = new ArrayList<>();
        List<HSAppUsageInfo> update = new ArrayList<>();
        String packageNames = "";

        for (HSAppUsageInfo info: appUsageInfos) {
            // Each name is lowercased and quoted for the IN list, e.g. com.Foo and bar become
            // 'com.foo','bar', and the trailing comma is cut off below.
            packageNames += DatabaseUtils.sqlEscapeString(info.packageName.toLowerCase()) + ",";
            insert.add(info);
        }
        if (TextUtils.isEmpty(packageNames)) {
            return;
        }

        String query = "SELECT pid,package_name FROM package_info WHERE package_name IN("
                + packageNames.substring(0, packageNames.length() - 1) + ")";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                long pid = cursor.getLong(0);
                String value = cursor.getString(1);

                // Matching is case-insensitive against the lowercase stored name; the break right
                // after remove ends the iteration, which keeps the foreach from throwing
                // ConcurrentModificationException. With a duplicate name in the input, only one
                // copy moves to update per stored row.
                for (HSAppUsageInfo info : insert) {
                    if (info.packageName.equalsIgnoreCase(value)) {
                        // firstSeenTime is reused to carry the package row id (pid), not a time.
                        info.firstSeenTime = pid;
                        insert.remove(info);
                        update.add(info);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (update.size() > 0) {
            String statement = isMobileData ? "UPDATE package_info SET abs_cpu_time=?,abs_wake_lock=?,abs_mobile_data=?"
                    : "UPDATE package_info SET abs_cpu_time=?,abs_wake_lock=?,abs_traffic_data=?";
            statement += " " + " WHERE pid=?";
            SQLiteStatement stmt = db.compileStatement(statement);
            try {
                for (HSAppUsageInfo info : update) {
                    stmt.bindLong(1, info.lastUsedTime);
                    stmt.bindLong(2, info.networkTime);
                    stmt.bindLong(3, info.wakeTime);
                    stmt.bindLong(4, info.firstSeenTime);
                    stmt.execute();
                    stmt.clearBindings();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }

        if (insert.size() > 0) {
            String statement = isMobileData ? "INSERT INTO package_info(abs_cpu_time,abs_wake_lock,abs_mobile_data,"
                    : "INSERT INTO package_info(abs_cpu_time,abs_wake_lock,abs_traffic_data,";
            statement += "package_name) values(?,?,?,?)";

            SQLiteStatement stmt = db.compileStatement(statement);
            try {
                // A failure, such as a UNIQUE clash when the input names one package twice, is
                // swallowed and ends this loop, leaving the remaining infos with their old
                // firstSeenTime.
                for (HSAppUsageInfo info : insert) {
                    stmt.bindLong(1, info.lastUsedTime);
                    stmt.bindLong(2, info.networkTime);
                    stmt.bindLong(3, info.wakeTime);
                    stmt.bindString(4, info.packageName.toLowerCase());
                    // pid is INTEGER PRIMARY KEY, so the rowid returned by executeInsert is the
                    // new pid.
                    long id = stmt.executeInsert();
                    info.firstSeenTime = id;
                    stmt.clearBindings();
                }
            } catch (Exception ignored) {
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }
        }
    }

    /**
     * Starts at 1, multiplies by 3 when system traffic stats are supported and adds 1 before
     * Nougat: both give 4, only the first gives 3, only the second gives 2, neither gives 1.
     */
    static float getScaleFactor() {
        float result = 1.0f;
        if (TrafficStatsHelper.isSystemTrafficSupported()) {
            result *= 3;
        }

        if (TrafficStatsHelper.isPreNougat()) {
            result ++;
        }

        TrafficStatsHelper.shouldSkipTraffic();
        return result;
    }

    /**
     * Per-call flags for saveMobileUsage: mobileEnabled decides whether per-day mobile rows are
     * written, and background selects the is_background value they are stored and matched under.
     */
    public static final class TransactionOptions {
        public boolean background;
        public boolean trafficEnabled;
        public boolean mobileEnabled;
        public boolean firstLaunch;

        public TransactionOptions() {
            background = false;
            trafficEnabled = false;
            mobileEnabled = false;
        }

        /**
         * Fields not set here keep Java's default false.
         */
        public TransactionOptions(boolean isBackground, boolean isMobile) {
            this.background = isBackground;
            this.mobileEnabled = isMobile;
        }
    }

    // ================================
    // Mobile Data
    // ================================
    private static long getTodayStartMillis() {
        // Rebuilds the date from year, month and day only, which the deprecated Date constructor
        // reads in the local time zone, so the result is today's local midnight; every save on one
        // local day gets the same datetime key, which the per-day lookups match by equality.
        Date date = new Date();
        date = new Date(date.getYear(), date.getMonth(), date.getDate());
        return date.getTime();
    }

    public final long getMobileDataBetween(long start, long end) {
        // BETWEEN includes both ends and rows carry their day's midnight, so a day counts when its
        // midnight lies in [start, end]; foreground and background rows are both summed.
        String query = "SELECT SUM(mobile_data) AS SUM_mobile_data FROM mobile_daily_transaction WHERE datetime BETWEEN " + start + " AND " + end;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }

            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }


    /**
     * column is concatenated into the SQL, so it must be a real column name; the package name is
     * bound, and since = on TEXT is case-sensitive and names are stored lowercase, only a
     * lowercase name finds its row. Returns 0 when there is no row, while an existing row can hold
     * -1 in a counter that was never written.
     */
    public final long getPackageColumn(String packageName, String column) {
        String query = "SELECT " + column
                + " FROM package_info WHERE package_name=?";

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packageName)});

        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }

            return cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Rows are written only for infos whose totalTime, launchCount, cpuTime or backgroundTime is
     * nonzero, storing them as memory_usage, cpu_time, wake_lock and traffic_data. Exceptions from
     * the insert or update loops are not caught, so they roll back the whole transaction, package
     * rows included, and reach the caller.
     */
    public final void saveUsageData(List<HSAppUsageInfo> appUsageInfos) {
        if (appUsageInfos == null || appUsageInfos.size() == 0) {
            return;
        }

        // skip entries without any recorded usage
        for (int i = 0; i < appUsageInfos.size(); ++i) {
            HSAppUsageInfo randomInfo = appUsageInfos.get(i);
            if (randomInfo.networkTime == 0 && randomInfo.cpuTime == 0 && randomInfo.lastUsedTime == 0 &&
                    randomInfo.launchCount == 0 && randomInfo.backgroundTime == 0 && randomInfo.wakeTime == 0
                    && randomInfo.totalTime == 0) {
                // Removes from the caller's own list; i-- makes the next pass re-check the element
                // that shifted into slot i.
                appUsageInfos.remove(i);
                i--;
            }
        }
        if (appUsageInfos.size() == 0) {
            return;
        }

        long calcTime = getTodayStartMillis();

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Must run first: it sets each info's firstSeenTime to its package row id, used as pid
            // below, and stores wakeTime as abs_traffic_data.
            savePackageInfo(appUsageInfos, false);

            if (appUsageInfos != null && appUsageInfos.size() != 0) {
                List<HSAppUsageInfo> insert = new ArrayList<>();
                List<HSAppUsageInfo> update = new ArrayList<>();
                String firstSeenTimes = "";

                for (HSAppUsageInfo info : appUsageInfos) {
                    if (info.totalTime != 0 || info.launchCount != 0 || info.cpuTime != 0 || info.backgroundTime != 0) {
                        firstSeenTimes += String.valueOf(info.firstSeenTime) + ",";
                        insert.add(info);
                    }
                }

                if (!TextUtils.isEmpty(firstSeenTimes)) {
                    // Finds which packages already have a row for today, e.g. ids 3 and 7 give pid
                    // IN (3,7) AND datetime equal to today's midnight.
                    String query = "SELECT pid FROM usage_daily_transaction WHERE pid IN ("
                            + firstSeenTimes.substring(0, firstSeenTimes.length() - 1) + ") AND datetime=" + calcTime;

                    db = getWritableDatabase();
                    Cursor cursor = db.rawQuery(query, null);
                    try {
                        while (cursor.moveToNext()) {
                            long value = cursor.getLong(0);
                            // value exist in db ==> update
                            for (HSAppUsageInfo info : insert) {
                                if (info.firstSeenTime == value) {
                                    // As in savePackageInfo, the break right after remove keeps
                                    // the foreach over insert valid.
                                    insert.remove(info);
                                    update.add(info);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (insert.size() > 0) {
                        String statement = "INSERT INTO usage_daily_transaction (memory_usage,cpu_time,wake_lock,traffic_data,pid,datetime) VALUES (?,?,?,?,?,?)";
                        SQLiteStatement stmt = db.compileStatement(statement);
                        try {
                            for (HSAppUsageInfo info : insert) {
                                if (info.totalTime == 0 && info.launchCount == 0 && info.cpuTime == 0 && info.backgroundTime == 0) {
                                    continue;
                                }
                                stmt.bindLong(1, info.totalTime);
                                stmt.bindLong(2, info.launchCount);
                                stmt.bindLong(3, info.cpuTime);
                                stmt.bindLong(4, info.backgroundTime);
                                stmt.bindLong(5, info.firstSeenTime);
                                stmt.bindLong(6, calcTime);
                                stmt.execute();
                                stmt.clearBindings();
                            }
                        } finally {
                            if (stmt != null) {
                                stmt.close();
                            }
                        }
                    }

                    if (update.size() > 0) {
                        // Adds to today's totals instead of replacing them, so repeated saves in
                        // one day accumulate: memory_usage 100 plus totalTime 40 becomes 140.
                        String statement = "UPDATE usage_daily_transaction SET memory_usage=memory_usage+ ?"
                                + ",cpu_time=cpu_time+ ?"
                                + ",wake_lock=wake_lock+ ?"
                                + ",traffic_data=traffic_data+ ?"
                                + " WHERE pid=? AND datetime=?";

                        SQLiteStatement stmt = db.compileStatement(statement);

                        try {
                            for (HSAppUsageInfo info : update) {
                                if (info.totalTime == 0 && info.launchCount == 0 && info.cpuTime == 0 && info.backgroundTime == 0) {
                                    continue;
                                }
                                stmt.bindLong(1, info.totalTime);
                                stmt.bindLong(2, (long) (info.launchCount));
                                stmt.bindLong(3, (long) (info.cpuTime));
                                stmt.bindLong(4, (long) (info.backgroundTime));
                                stmt.bindLong(5, info.firstSeenTime);
                                stmt.bindLong(6, (long) calcTime);
                                stmt.execute();
                                stmt.clearBindings();
                            }
                        } finally {
                            if (stmt != null) {
                                stmt.close();
                            }
                        }
                    }
                }
            }

            // Reached only when nothing threw, so endTransaction commits; otherwise every write
            // above is rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * appUsageInfos and options must be non-null, because size() and options.mobileEnabled are
     * read before any null check. Package rows get wakeTime as abs_mobile_data whether or not
     * mobileEnabled is set; per-day rows are written only when it is set, and then only for infos
     * with nonzero backgroundTime, the delta that computeMobileDelta sets.
     */
    public final void saveMobileUsage(List<HSAppUsageInfo> appUsageInfos, TransactionOptions options) {
        if (appUsageInfos.size() == 0) {
            return;
        }

        for (int i = 0; i < appUsageInfos.size(); ++i) {
            HSAppUsageInfo randomInfo = appUsageInfos.get(i);
            if (randomInfo.backgroundTime == 0 && randomInfo.wakeTime == 0) {
                // Entries with both backgroundTime and wakeTime zero leave the caller's list; i--
                // re-checks the element shifted into slot i.
                appUsageInfos.remove(i);
                i--;
            }
        }
        if (appUsageInfos.size() == 0) {
            return;
        }

        long calcTime = getTodayStartMillis();

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            savePackageInfo(appUsageInfos, true);

            if (options.mobileEnabled) {//如果不支持Mobile Data，那么无需对流量信息进一步处理
                if (appUsageInfos != null && appUsageInfos.size() != 0 && options != null) {
                    List<HSAppUsageInfo> insert = new ArrayList<>();
                    List<HSAppUsageInfo> update = new ArrayList<>();
                    String firstSeenTimes = "";
                    for (HSAppUsageInfo info : appUsageInfos) {
                        firstSeenTimes += String.valueOf(info.firstSeenTime) + ",";
                        insert.add(info);
                    }

                    if (!TextUtils.isEmpty(firstSeenTimes)) {
                        // Foreground and background usage are separate rows, so the lookup also
                        // matches is_background and a package can have two rows per day.
                        String query = "SELECT pid FROM mobile_daily_transaction WHERE pid IN ("
                                + firstSeenTimes.substring(0, firstSeenTimes.length() - 1) + ") AND datetime=" + String.valueOf(calcTime) + " AND is_background=" + (options.background ? 1 : 0);

                        db = getWritableDatabase();
                        Cursor cursor = db.rawQuery(query, null);
                        try {
                            while (cursor.moveToNext()) {
                                long value = cursor.getLong(0);
                                // value exist in db ==> update
                                for (HSAppUsageInfo info : insert) {
                                    if (info.firstSeenTime == value) {
                                        insert.remove(info);
                                        update.add(info);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        if (insert.size() > 0) {
                            String statement = "INSERT INTO mobile_daily_transaction(mobile_data,pid,datetime,is_background) VALUES (?,?,?,?)";
                            SQLiteStatement stmt = db.compileStatement(statement);
                            try {
                                for (HSAppUsageInfo info : insert) {
                                    if (info.backgroundTime != 0) {
                                        stmt.bindLong(1, info.backgroundTime);
                                        stmt.bindLong(2, info.firstSeenTime);
                                        stmt.bindLong(3, calcTime);
                                        stmt.bindLong(4, (long) (options.background ? 1 : 0));
                                        stmt.executeInsert();
                                        stmt.clearBindings();
                                    }
                                }
                            } finally {
                                if (stmt != null) {
                                    stmt.close();
                                }
                            }
                        }

                        if (update.size() > 0) {
                            // Adds the delta to today's row of the same background state, e.g.
                            // 2000 stored plus 500 gives 2500.
                            String statement = "UPDATE mobile_daily_transaction SET mobile_data=mobile_data+ ? WHERE pid=? AND datetime=? AND is_background=?";
                            SQLiteStatement stmt = db.compileStatement(statement);

                            try {
                                for (HSAppUsageInfo info : update) {
                                    if (info.backgroundTime != 0) {
                                        stmt.bindLong(1, info.backgroundTime);
                                        stmt.bindLong(2, info.firstSeenTime);
                                        stmt.bindLong(3, calcTime);
                                        stmt.bindLong(4, (long) (options.background ? 1 : 0));
                                        stmt.executeInsert();
                                        stmt.clearBindings();
                                    }
                                }
                            } finally {
                                if (stmt != null) {
                                    stmt.close();
                                }
                            }
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // keeps 120 days of mobile data and 7 days of usage data
    public final void deleteExpiredRecords() {
        SQLiteDatabase db = getWritableDatabase();
        // Both deletes share one transaction, so a failure, which is ignored, rolls back both.
        db.beginTransaction();

        try {
            // 120 * 24 * 3600 is 10,368,000 as an int, and the 1000L factor turns it into
            // 10,368,000,000 ms in long arithmetic. The cutoff is measured from now, not from
            // midnight, so the oldest day kept depends on the time of the call.
            db.execSQL("DELETE FROM mobile_daily_transaction WHERE datetime<" + (System.currentTimeMillis() - 120 * 24 * 3600 * 1000L));
            db.execSQL("DELETE FROM usage_daily_transaction WHERE datetime<" + (System.currentTimeMillis() - 7 * 24 * 3600 * 1000L));
            db.setTransactionSuccessful();
        } catch (Exception ignored) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Turns absolute counters into deltas: for each stored package, if the info's wakeTime exceeds
     * a non-negative abs_mobile_data, backgroundTime becomes the difference, e.g. stored 5000 and
     * wakeTime 7000 give 2000. A stored -1 (never written), a wakeTime not above the stored value,
     * or a package with no row leaves backgroundTime as it was.
     */
    public final void computeMobileDelta(List<HSAppUsageInfo> appUsageInfos) {
        if (appUsageInfos.size() == 0) {
            return;
        }
        String names = "";
        for (HSAppUsageInfo info : appUsageInfos) {
            // Names are quoted but not lowercased, and IN compares TEXT case-sensitively against
            // the lowercase stored names, so only lowercase names find their rows; a null name
            // becomes the string null.
            names += DatabaseUtils.sqlEscapeString(String.valueOf(info.packageName)) + ",";
        }
        if (TextUtils.isEmpty(names)) {
            return;
        }
        String query = "SELECT package_name,abs_mobile_data FROM package_info WHERE package_name IN(" + names.substring(0, names.length() - 1) + ")";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                long mobile_data = cursor.getLong(cursor.getColumnIndex("abs_mobile_data"));
                for (HSAppUsageInfo info : appUsageInfos) {
                    if (info.packageName.equalsIgnoreCase(packageName)) {
                        if (info.wakeTime > mobile_data && mobile_data >= 0) {
                            info.backgroundTime = info.wakeTime - mobile_data;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the schema on first open: package_info holds one row per unique package name, with
     * absolute counters defaulting to -1 for never written, and the two per-day tables hold rows
     * per pid and day (and, for mobile data, per is_background), each indexed on pid. pid is
     * AUTOINCREMENT, so row ids of deleted packages are not reused.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS package_info ("
                + "pid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT , "
                + "abs_cpu_time INTEGER DEFAULT -1, "
                + "abs_traffic_data INTEGER DEFAULT -1, "
                + "abs_mobile_data INTEGER DEFAULT -1, "
                + "abs_wake_lock INTEGER DEFAULT -1, "
                + " CONSTRAINT package_name_unique UNIQUE (package_name))");
        createIndex(db, "package_info", "package_name");

        db.execSQL("CREATE TABLE IF NOT EXISTS usage_daily_transaction ("
                + "uid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pid INTEGER, "
                + "memory_usage INTEGER DEFAULT 0, "
                + "cpu_time INTEGER DEFAULT 0, "
                + "wake_lock INTEGER DEFAULT 0, "
                + "traffic_data INTEGER DEFAULT 0, "
                + "datetime LONG)"); // 统计某天
        createIndex(db, "usage_daily_transaction", "pid");

        db.execSQL("CREATE TABLE IF NOT EXISTS mobile_daily_transaction ("
                + "mid INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pid INTEGER, "
                + "mobile_data INTEGER DEFAULT 0, "
                + "is_background INTEGER DEFAULT 0, "
                + "datetime LONG)"); // 统计某天
        createIndex(db, "mobile_daily_transaction", "pid");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * The JVM creates INSTANCE when Holder is first loaded, which happens on the first getInstance
     * call, and class initialization runs only once.
     */
    private static final class Holder {
        private static final UsageDatabase INSTANCE = new UsageDatabase();
    }
}
