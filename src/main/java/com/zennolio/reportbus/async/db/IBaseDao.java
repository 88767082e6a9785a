/*
 * Create, read, update and delete contract for one entity type, written against SQLite style where
 * clauses and argument arrays.
 */
package com.zennolio.reportbus.async.db;

import java.util.List;
import java.util.Map;

public interface IBaseDao<T>
{
    long insert(T bean);

    boolean insert(List<T> beanList);

    int delete(String whereClause, String[] whereArgs);

    int update(T bean, String whereClause, String[] whereArgs);

    List<T> selectAll();

    T selectSingle(Map<String, Object> params);

    List<T> selectWithArgs(String[] whereArgs);
}
