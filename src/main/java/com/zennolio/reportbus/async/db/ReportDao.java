/*
 * Stores Report rows in a SQLite table named report and reads them back in click time order. The
 * constructor opens the database once, on external storage only in debug builds with a target
 * directory, otherwise through the nested open helper, which creates the table and on a version
 * change drops and rebuilds every table. Every public method is synchronized on the DAO, and each
 * write runs in its own transaction whose errors are logged and turned into the base class's
 * failure value rather than thrown.
 */
package com.zennolio.reportbus.async.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zennolio.reportbus.pojo.Report;
import com.zennolio.reportbus.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReportDao extends BaseDao<Report>
{
    private SQLiteDatabase database;
    /**
     * Table name shared by the queries and the helper's CREATE statement.
     */
    private String REPORT_TABLE = "report";

    private ReportDao()
    {
    }

    ReportDao(DbConfig dbConfig)
    {
        if (dbConfig == null) Logger.e(new RuntimeException("dbConfig is null"));
        if (dbConfig.getContext() == null) Logger.e(new RuntimeException("db context is null"));

        // The external file is tried only when debug logging is on and a target directory is set;
        // a null result falls through to the helper.
        if (Logger.DEBUG && !TextUtils.isEmpty(dbConfig.getTargetDir()))
            database = createDbOnSDCard(dbConfig.getContext(), dbConfig.getTargetDir(), dbConfig.getDbName());
        // The helper gets the application context, and getWritableDatabase triggers onCreate or
        // onUpgrade when needed.
        if (database == null)
            database = new ReportDBHelper(dbConfig.getContext().getApplicationContext(),
                    dbConfig.getDbName(), dbConfig.getDbVersion()).getWritableDatabase();
    }

    @Override
    public synchronized long insert(@NonNull Report report)
    {
        // Starts at -1, so any failure, including a null click id hitting the NOT NULL column,
        // returns -1; success returns the new row id.
        long result = super.insert(report);
        try
        {
            this.database.beginTransaction();
            final ContentValues values = new ContentValues();
            values.put("user_id", report.getUserId());
            values.put("click_id", report.getClickId());
            values.put("click_time", report.getClickTime());
            values.put("ext", report.getAdditionalParameters());
            // Stored as 1 or 0, the form selectWithArgs compares against.
            values.put("is_right_now", report.isRightNow() ? 1 : 0);
            result = this.database.insertOrThrow(REPORT_TABLE, null, values);
            this.database.setTransactionSuccessful();
        } catch (Exception ex)
        {
            Logger.e(ex.getMessage());
        } finally
        {
            try
            {
                this.database.endTransaction();
            } catch (Exception ex)
            {
                Logger.e(ex.getMessage());
            }
        }
        return result;
    }

    @Override
    public synchronized boolean insert(@NonNull List<Report> reports)
    {
        // Stays false until the whole loop finishes, so one failing row returns false and, with
        // setTransactionSuccessful skipped, endTransaction rolls back every row; an empty list
        // commits nothing and returns true.
        boolean result = super.insert(reports);
        SQLiteStatement statement = null;
        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("INSERT INTO ").append(REPORT_TABLE).append(" ")
                    .append("(user_id, click_id, click_time, ext, is_right_now) VALUES (?,?,?,?,?)");
            // One compiled statement is reused for all rows and closed in finally.
            statement = this.database.compileStatement(sqlBuilder.toString());
            this.database.beginTransaction();
            for (Report report : reports)
            {
                // optional columns must not keep the previous row's values
                statement.clearBindings();
                // Empty or null optional values are left unbound and stored as NULL.
                if (!TextUtils.isEmpty(report.getUserId()))
                    statement.bindString(1, report.getUserId());
                // A null click id makes bindString throw, aborting the whole batch.
                statement.bindString(2, report.getClickId());
                statement.bindLong(3, report.getClickTime());
                if (!TextUtils.isEmpty(report.getAdditionalParameters()))
                    statement.bindString(4, report.getAdditionalParameters());
                statement.bindLong(5, report.isRightNow() ? 1 : 0);
                statement.executeInsert();
            }
            this.database.setTransactionSuccessful();
            result = true;
        } catch (Exception ex)
        {
            Logger.e(ex.getMessage());
        } finally
        {
            if (statement != null)
                statement.close();
            try
            {
                this.database.endTransaction();
            } catch (Exception ex)
            {
                Logger.e(ex.getMessage());
            }
        }
        return result;
    }

    @Override
    public synchronized int update(Report report, String whereClause, String[] whereArgs)
    {
        // Returns the number of rows changed, or 0 when the update throws.
        int result = super.update(report, whereClause, whereArgs);
        try
        {
            this.database.beginTransaction();
            final ContentValues values = new ContentValues();
            values.put("user_id", report.getUserId());
            values.put("click_id", report.getClickId());
            values.put("click_time", report.getClickTime());
            values.put("ext", report.getAdditionalParameters());
            values.put("is_right_now", report.isRightNow());
            result = this.database.update(REPORT_TABLE, values, whereClause, whereArgs);
            this.database.setTransactionSuccessful();
        } catch (Exception ex)
        {
            Logger.e(ex.getMessage());
        } finally
        {
            try
            {
                this.database.endTransaction();
            } catch (Exception ex)
            {
                Logger.e(ex.getMessage());
            }
        }
        return result;
    }

    @Override
    public synchronized int delete(String whereClause, String[] whereArgs)
    {
        // Returns the number of rows removed, or 0 on failure; a null whereClause removes every
        // row, as SQLiteDatabase.delete does.
        int result = super.delete(whereClause, whereArgs);
        try
        {
            this.database.beginTransaction();
            result = this.database.delete(REPORT_TABLE, whereClause, whereArgs);
            this.database.setTransactionSuccessful();
        } catch (Exception ex)
        {
            Logger.e(ex.getMessage());
        } finally
        {
            try
            {
                this.database.endTransaction();
            } catch (Exception ex)
            {
                Logger.e(ex.getMessage());
            }
        }
        return result;
    }

    @Override
    public synchronized List<Report> selectAll()
    {
        return super.selectAll();
    }

    @Override
    public synchronized List<Report> selectWithArgs(String[] selectionArgs)
    {
        List<Report> reports = new ArrayList<>();
        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            // Expects exactly two arguments, the is_right_now flag and then the row limit; e.g.
            // {"1", "50"} returns at most 50 immediate reports, oldest click_time first.
            sqlBuilder.append("SELECT * FROM ").append(REPORT_TABLE)
                    .append(" WHERE is_right_now").append("=? ")
                    .append("ORDER BY ").append("click_time").append(" ASC ")
                    .append("LIMIT ?");
            // Columns are looked up by name, and any exception returns the rows collected so far,
            // possibly none.
            Cursor cursor = this.database.rawQuery(sqlBuilder.toString(), selectionArgs);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                    String clickId = cursor.getString(cursor.getColumnIndex("click_id"));
                    int clickTime = cursor.getInt(cursor.getColumnIndex("click_time"));
                    String ext = cursor.getString(cursor.getColumnIndex("ext"));
                    boolean isRightNow = (cursor.getInt(cursor.getColumnIndex("is_right_now")) == 1);
                    reports.add(new Report(id, userId, clickId, clickTime, ext, isRightNow));
                }
                cursor.close();
            }
        } catch (Exception ex)
        {
            Logger.e(ex.getMessage());
        }
        return reports;
    }

    @Override
    public synchronized Report selectSingle(Map<String, Object> condition)
    {
        return super.selectSingle(condition);
    }

    private class ReportDBHelper extends SQLiteOpenHelper
    {

        ReportDBHelper(Context context, String dbName, int version)
        {
            super(context, dbName, null, version);
            Logger.d("SQLiteDatabase version " + version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            try
            {
                sqLiteDatabase.beginTransaction();
                StringBuilder create_sql = new StringBuilder();
                // id autoincrements, and click_id is the only required column.
                create_sql.append("CREATE TABLE ")
                        .append(REPORT_TABLE).append(" (")
                        .append("id INTEGER PRIMARY KEY ASC AUTOINCREMENT NOT NULL,  ")
                        .append("user_id CHAR(20),  ")
                        .append("click_id CHAR(30) NOT NULL, ")
                        .append("click_time INTEGER, ")
                        .append("ext NVARCHAR, ")
                        .append("is_right_now INTEGER").append(")");
                sqLiteDatabase.execSQL(create_sql.toString());
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception exception)
            {
                // A failed CREATE is only logged, leaving the database without the report table.
                Logger.e(exception.getMessage());
            } finally
            {
                try
                {
                    sqLiteDatabase.endTransaction();
                } catch (Exception exception)
                {
                    Logger.e(exception.getMessage());
                }
            }
            Logger.d("SQLiteDatabase onCreate");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {
            try
            {
                sqLiteDatabase.beginTransaction();
                // Lists every table except sqlite_sequence, which SQLite maintains itself for
                // AUTOINCREMENT.
                String querySQL = "SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'";
                Cursor cursor = sqLiteDatabase.rawQuery(querySQL, null);
                if (cursor != null)
                    while (cursor.moveToNext())
                    {
                        // Every stored report is lost when the version changes.
                        String deleteTable = "DROP TABLE " + cursor.getString(0);
                        sqLiteDatabase.execSQL(deleteTable);
                    }
                if (cursor != null)
                    cursor.close();
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception exception)
            {
                Logger.e(exception.getMessage());
            } finally
            {
                try
                {
                    sqLiteDatabase.endTransaction();
                } catch (Exception exception)
                {
                    Logger.e(exception.getMessage());
                }
            }
            Logger.d("onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
            // Runs even if dropping failed, recreating the report table.
            onCreate(sqLiteDatabase);
        }
    }
}
