/*
 * Declares the operations a DAO for entity type T offers, which BaseDao implements against a
 * single SQLite table.
 */
package com.core.baselibrary.db;

import java.util.List;

public interface CrudDao<T> {

    public Long insert(T model);

    public int delete(T model);

    public List<T> queryRaw(String sql);

    public void clear();

    public List<T> queryWithLimit(T model, String orderlyColumns, Integer skipRecord, Integer retrievedRecord);

    public List<T> queryByExample(T model);

    public int update(T model, T condition);
}
