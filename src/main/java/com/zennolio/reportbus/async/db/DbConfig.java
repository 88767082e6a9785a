/*
 * Plain holder for database settings: context, name, version and an optional target directory. No
 * values are validated, and getters return exactly what was stored, or null or zero when unset.
 */
package com.zennolio.reportbus.async.db;

import android.content.Context;

public class DbConfig {
    private Context context;
    private String dbName;
    private int dbVersion;
    private String targetDir;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    /**
     * 调试时数据库可放在此目录（SD 卡）
     */
    public String getTargetDir() {
        return targetDir;
    }
}
