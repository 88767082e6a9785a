/*
 * Hands out one cached DAO per class name, building a ReportDao on first request with the fixed
 * report database name and version.
 */
package com.zennolio.reportbus.async.db;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DaoFactory
{
    private static final Map<String, IBaseDao> cache = new ConcurrentHashMap<>();
    private static String     DATA_HUB_REPORT_NAME    = "data_hub_report.db";
    private static int        DATA_HUB_REPORT_VERSION = 1;

    @SuppressWarnings("unchecked")
    public static <T extends IBaseDao> T getDao(Context context, Class<T> clazz)
    {
        String clazzName = clazz.getName();
        IBaseDao baseDao = cache.get(clazzName);
        if (baseDao != null)
            return (T) baseDao;
        // The lock plus a second lookup keep two racing first calls from creating two ReportDao
        // objects; any other class gets null, and only the context of the first call is kept.
        synchronized (cache)
        {
            if (clazz == ReportDao.class)
            {
                baseDao = cache.get(clazzName);
                if (baseDao != null)
                    return (T) baseDao;
                DbConfig dbConfig = new DbConfig();
                dbConfig.setContext(context);
                dbConfig.setDbName(DATA_HUB_REPORT_NAME);
                dbConfig.setDbVersion(DATA_HUB_REPORT_VERSION);
                baseDao = new ReportDao(dbConfig);
                cache.put(clazzName, baseDao);
            }
        }
        return (T) baseDao;
    }
}
