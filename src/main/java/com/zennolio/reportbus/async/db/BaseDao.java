/*
 * Supplies default results for every IBaseDao operation, which ReportDao takes as its failure
 * values before overwriting them on success, plus a helper that opens a database file in a chosen
 * directory.
 */
package com.zennolio.reportbus.async.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.MilitaryBox;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BaseDao<T> implements IBaseDao<T>
{
    @Override
    public long insert(T entity)
    {
        return -1;
    }

    @Override
    public boolean insert(List<T> entities)
    {
        return false;
    }

    @Override
    public int delete(String filter, String[] filterArgs)
    {
        return 0;
    }

    @Override
    public int update(T entity, String condition, String[] args)
    {
        return 0;
    }

    @Override
    public List<T> selectAll()
    {
        return null;
    }

    @Override
    public T selectSingle(Map<String, Object> condition)
    {
        return null;
    }

    @Override
    public List<T> selectWithArgs(String[] selectionArgs)
    {
        return null;
    }

    /**
     * Opens dbName inside targetDir only when the storage permission group is requested: an
     * existing file is opened directly, otherwise it is created first; returns null without
     * permission or when creation fails or throws, letting the caller fall back.
     */
    SQLiteDatabase createDbOnSDCard(Context context, String targetDir, String dbName)
    {
        if (MilitaryBox.isPermissionGroupRequested(context, MilitaryBox.STORAGE))
        {
            File file = new File(targetDir, dbName);
            if (file.exists())
                return SQLiteDatabase.openOrCreateDatabase(file, null);
            try
            {
                if (file.createNewFile())
                    return SQLiteDatabase.openOrCreateDatabase(file, null);
            } catch (Throwable e)
            {
                Logger.e("create db failed", e);
            }
        }
        return null;
    }
}
