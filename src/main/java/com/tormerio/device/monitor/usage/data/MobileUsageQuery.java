/*
 * Builds a per-package mobile data total by joining the per-day mobile table to the package table,
 * then copies each result into an in-memory cursor with an extra 1/0 system-app column. The copy
 * is detached from the database, so it stays readable after the read transaction ends.
 */
package com.tormerio.device.monitor.usage.data;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormerio.device.common.utils.AppStateChecker;

public final class MobileUsageQuery {
    public static Cursor queryMobileUsage(String whereClause) {
        MatrixCursor cursor = null;
        // A null or empty clause returns null, not an empty cursor.
        if (!TextUtils.isEmpty(whereClause)) {
            String[] allColumns = {"package_name", "mobileUsage", "isSystemApp"};
            cursor = new MatrixCursor(allColumns);
            String tempWhereClause = whereClause;
            SQLiteDatabase db = UsageDatabase.getInstance().getReadableDatabase();
            db.beginTransaction();
            Cursor dbcursor = null;
            try {
                // The caller's text follows the join condition directly and the subselect's
                // parenthesis is left open, so that text must close it.
                whereClause = "SELECT * FROM (" +
                        "SELECT package_name, " +
                        "SUM(mobile_data) AS mobileUsage" +
                        " FROM mobile_daily_transaction,package_info" +
                        " WHERE package_info.pid=mobile_daily_transaction.pid" + tempWhereClause;
                dbcursor = db.rawQuery(whereClause, null);
                while (dbcursor.moveToNext()) {
                    String name = dbcursor.getString(dbcursor.getColumnIndex("package_name"));
                    long value = dbcursor.getLong(dbcursor.getColumnIndex("mobileUsage"));
                    Object[] rowValues = {name, value, (AppStateChecker.isSystemApp(name) ? 1 : 0)};
                    cursor.addRow(rowValues);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // On failure the trace is printed and the rows copied so far are still returned.
                e.printStackTrace();
            } finally {
                if (dbcursor != null && !dbcursor.isClosed()) {
                    dbcursor.close();
                }
                db.endTransaction();
            }
        }
        return cursor;
    }
}
