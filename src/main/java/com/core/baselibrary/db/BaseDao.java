/*
 * Maps the fields of an entity class T to the columns of one SQLite table by reflection, and
 * provides insert, example-based query, delete, update and raw query on that table. init must run
 * first. It creates the table with the subclass's SQL, then reads the table's column names and
 * pairs each with a field that has the same @ColumnName or field name. Each CRUD method turns an
 * entity's non-null mapped fields into a column-to-string map. That map becomes ContentValues for
 * writing, or an equality WHERE clause for reading and deleting. Cursor rows are turned back into
 * new instances by parseCursor.
 */
package com.core.baselibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.core.baselibrary.db.annotation.ColumnName;
import com.core.baselibrary.db.annotation.TableName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据库相关操作的基类
 * 支持 Double Long Integer String 作为数据库泛型的字段类型
 *
 * @param <T> 实体的类型
 */
public abstract class BaseDao<T> implements CrudDao<T> {

    public static final String TAG = BaseDao.class.getSimpleName();

    private SQLiteDatabase database;  // 当前数据库
    private Class<T> entityClass;   // 实体的类模板
    private String tableName;       // 实体对应的数据库表名
    /**
     * Keyed by the column name as the table reports it, and holds only columns for which a field
     * was found; filled once by initColumns and then read by parseCursor and toColumnMap.
     */
    private ArrayMap<String, Field> columnFields; //表头 与 字段申明 的映射关系
    /**
     * Becomes true only after table creation has succeeded and column mapping has been attempted;
     * the CRUD methods that check it return null, -1 or 0 while it is false.
     */
    private boolean initialized = false;

    // 各个表对应的建表语句 
    protected abstract String getCreateTableSql();

    /**
     * 初始化 entityClass, database, tableName, database是否打开或可读
     * 建表
     * 映射表头与字段
     */
    protected synchronized boolean init(Class<T> entityClass, SQLiteDatabase database) {
        // Once initialized, later calls return true without rebinding, so the first entity class
        // and database passed in stay in use.
        if (!this.initialized) {
            this.entityClass = entityClass;
            this.database = database;
            // Without @TableName the simple class name is used, e.g. an unannotated class User
            // maps to table "User".
            this.tableName = entityClass.getAnnotation(TableName.class) == null ?
                    entityClass.getSimpleName() : entityClass.getAnnotation(TableName.class).value();
            // Returning here leaves initialized false so a later call can retry, though the fields
            // above are already assigned.
            if (!database.isOpen()) {
                return false;
            }
            // With a null or empty create statement no table is created, so the table must already
            // exist for column discovery to find anything.
            if (!TextUtils.isEmpty(getCreateTableSql())) {
                try {
                    // 建表
                    database.execSQL(getCreateTableSql());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    return false;
                }
            }
            // If initColumns logs an error the map can be empty or partial while initialized still
            // becomes true, so entities then contribute no columns.
            this.columnFields = new ArrayMap<>();
            initColumns();
            this.initialized = true;
        }
        return this.initialized;
    }

    /**
     * 获得字段的表头名字
     *
     * @param field 字段
     * @return 对应的名字
     */
    private String getColumnName(Field field) {
        // Used both when matching columns to fields and when building column maps, so the
        // annotated name is applied the same way in both places.
        if (field == null) {
            return null;
        }
        if (field.getAnnotation(ColumnName.class) != null) {
            return field.getAnnotation(ColumnName.class).value();
        }
        return field.getName();
    }


    /**
     * 把ArrayMap<String, String> 类型的转为 ContentValues 类型的
     *
     * @return ContentValues
     */
    private ContentValues toContentValues(ArrayMap<String, String> arrayMap) {
        // Every value is stored as a string; null values, which toColumnMap puts only when a field
        // read fails, are dropped so that column is left out of the statement.
        ContentValues contentValues = new ContentValues();
        Iterator iterator = arrayMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                contentValues.put(key, value);
            }
        }
        return contentValues;
    }

    /**
     * 在表查询后解析cursor,映射到实体
     *
     * @return 符合条件的结果集
     */
    private List<T> parseCursor(Cursor cursor) {
        // Builds one new entity per row through the no-arg constructor; the cursor is advanced to
        // its end but left open for the caller to close.
        List<T> result = new ArrayList<>();
        // 如果有下一个
        while (cursor.moveToNext()) {
            try {
                // If the entity cannot be instantiated or a field cannot be set, the error is
                // logged, that row is skipped and the loop goes on with the next row.
                T item = entityClass.newInstance();
                Iterator<Map.Entry<String, Field>> iterator = columnFields.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Field> entry = iterator.next();
                    // 对应表头名
                    String columnName = entry.getKey();
                    // 对应字段
                    Field field = entry.getValue();
                    Class<?> type = field.getType();
                    // 获取对应表头名的列号
                    int columnIndex = cursor.getColumnIndex(columnName);
                    // An index of -1 means the result set lacks this column, for example a
                    // narrower projection in queryRaw, and the field keeps its default value.
                    if (columnIndex != -1) {
                        // Only String, boxed Double, Integer and Long, and byte[] are filled; a
                        // NULL number stays null. Primitive fields and other types are left untouched.
                        if (type == String.class) {
                            field.set(item, cursor.getString(columnIndex));
                        } else if (type == Double.class) {
                            field.set(item, cursor.isNull(columnIndex) ? null : cursor.getDouble(columnIndex));
                        } else if (type == Integer.class) {
                            field.set(item, cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex));
                        } else if (type == Long.class) {
                            field.set(item, cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex));
                        } else if (type == byte[].class) {
                            field.set(item, cursor.getBlob(columnIndex));
                        } else {
                            continue;
                        }
                    }
                }
                // 设置结果
                result.add(item);
            } catch (InstantiationException e) {
                Log.e(TAG, "db query instantiation Exception");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "db query illegalAccessException");
            }
        }
        return result;
    }

    /**
     * entity实体转换为对应表头-值，生成ArrayMap
     */
    private ArrayMap<String, String> toColumnMap(T entity) {
        // Fields that are null are left out entirely, so they are neither written nor used as
        // conditions; other values go through toString, e.g. Integer 5 becomes "5" and Double 1.5
        // becomes "1.5".
        ArrayMap<String, String> result = new ArrayMap<>();
        Collection<Field> values = columnFields.values();
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            Field field = (Field) iterator.next();
            // Gives the same key as in columnFields, because initColumns paired the column with
            // this field on that very name.
            String key = getColumnName(field);
            String value = null;
            try {
                if (field.get(entity) == null) continue;
                value = field.get(entity).toString();
            } catch (IllegalAccessException e) {
                Log.e(TAG, "not find field");
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * 初始化字段，通过反射将表头名和字段映射
     * 需要数据库支持 limit 语法
     */
    private void initColumns() {
        // SQLite reads "limit 1 , 0" as offset 1, count 0, so no rows come back, but the cursor
        // still reports the column names, even for an empty table.
        String sql = "select * from " + tableName + " limit 1 , 0";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            // 获取表所有的表头,组成数组
            String[] columnNames = cursor.getColumnNames();
            // entity的所有申明字段
            Field[] fields = entityClass.getDeclaredFields();
            // 设置可操作权限
            for (Field field : fields) {
                // Only fields declared on the entity class itself are seen, not inherited ones;
                // making them accessible lets private fields be read and set later.
                field.setAccessible(true);
            }
            for (String columnName : columnNames) {
                Field columnField = null;
                // The first field whose column name matches wins; columns with no matching field
                // and fields with no matching column are simply not mapped.
                for (Field field : fields) {
                    // 表头名等于字段名
                    if (TextUtils.equals(columnName, getColumnName(field))) {
                        columnField = field;
                        break;
                    }
                }
                if (columnField != null) {
                    // 存入映射关系
                    columnFields.put(columnName, columnField);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "db init error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 插入model 并且返回主键
     *
     * @param model 实体类
     * @return 插入行的id
     */
    @Override
    public Long insert(T model) {
        // Returns 0 when not initialized; otherwise it returns the result of
        // SQLiteDatabase.insert, which is the new row ID or -1 on error.
        Long result = 0L;
        if (initialized) {
            ArrayMap<String, String> columnMap = toColumnMap(model);
            ContentValues values = toContentValues(columnMap);
            result = database.insert(tableName, null, values);
        }
        return result;
    }


    /**
     * Clear table.
     */
    @Override
    public void clear() {
        // Holds a reference on the database while the delete runs; any error is printed and
        // swallowed, so the caller gets no signal of failure.
        database.acquireReference();
        try {
            String sql = "delete from " + tableName;
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.releaseReference();
        }
    }

    /**
     * Runs caller-supplied SQL with no bound arguments; it returns null when not initialized and
     * an empty list if the query fails, and fills only mapped columns present in the result.
     */
    @Override
    public List<T> queryRaw(String sql) {
        if (!initialized) {
            return null;
        }
        List<T> result = new ArrayList<>();
        database.acquireReference();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            result = parseCursor(cursor);
            // Closed early on success; the finally block closes it only if it is still open, which
            // covers an exception thrown before this line.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                //do nothing
            }
            database.releaseReference();
        }
        return result;
    }


    @Override
    public List<T> queryByExample(T model) {
        // Same as queryWithLimit with no ordering and no limit, so every row matching the non-null
        // fields is returned.
        return queryWithLimit(model, null, null, null);
    }

    /**
     * 解析实体中的各项属性来查询
     *
     * @param model           作为查询条件的实体
     * @param orderlyColumns  用于排序的列
     * @param skipRecord      要跳过的记录数
     * @param retrievedRecord 要获取的记录数
     * @return 符合查询条件的对象列表
     */
    @Override
    public List<T> queryWithLimit(T model, String orderlyColumns, Integer skipRecord, Integer retrievedRecord) {
        if (!initialized) {
            return null;
        }
        ArrayMap<String, String> columnMap = toColumnMap(model);
        List<T> result;

        String limit = null;
        // The limit is applied only when both counts are given, e.g. skip 20 and retrieve 10 give
        // "20 , 10", which means offset 20 and 10 rows; if either is null, all matching rows are
        // returned.
        if (skipRecord != null && retrievedRecord != null) {
            StringBuffer s = new StringBuffer();
            s.append(skipRecord).append(" , ").append(retrievedRecord);
            limit = s.toString();
        }

        final WhereClause wc = new WhereClause(columnMap);
        // A null column list selects all columns; orderlyColumns is passed as the ORDER BY text,
        // such as "age desc".
        Cursor c = database.query(tableName, null, wc.getWhereClause(), wc.getArgs(), null, null, orderlyColumns,
                limit);
        result = parseCursor(c);
        c.close();

        return result;
    }

    /**
     * 查询的条件类
     */
    class WhereClause {

        private String whereClause;
        private String[] whereArgs;

        /**
         * Starts with "1=1" so each condition can be appended with "and", e.g. {name:"Tom",
         * age:"3"} becomes " 1=1  and name =? and age =?" with args ["Tom","3"]; an empty map
         * matches every row.
         */
        public WhereClause(ArrayMap<String, String> columnMap) {
            List<String> whereArgsList = new ArrayList<String>();
            StringBuffer whereClauseBuffer = new StringBuffer();
            whereClauseBuffer.append(" 1=1 ");
            for (Iterator<String> iterator = columnMap.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                String value = columnMap.get(key);
                if (value != null) {
                    whereClauseBuffer.append(" and ");
                    whereClauseBuffer.append(key);
                    whereClauseBuffer.append(" =?");
                    whereArgsList.add(value);
                }
            }
            this.whereClause = whereClauseBuffer.toString();
            // Arguments are added in the same iteration as their placeholders, so their order
            // lines up with the "?" marks.
            this.whereArgs = whereArgsList.toArray(new String[whereArgsList.size()]);
        }

        public String[] getArgs() {
            return whereArgs;
        }

        public String getWhereClause() {
            return whereClause;
        }

    }

    /**
     * 删除符合条件的
     *
     * @return 删除的数量
     */
    @Override
    public int delete(T model) {
        // Returns -1 when not initialized, otherwise the number of deleted rows; an entity whose
        // mapped fields are all null deletes every row, because the clause reduces to 1=1.
        if (!initialized) {
            return -1;
        }
        ArrayMap<String, String> columnMap = toColumnMap(model);
        WhereClause wc = new WhereClause(columnMap);
        return database.delete(tableName, wc.getWhereClause(), wc.getArgs());
    }

    /**
     * 将符合condition的更新为model
     *
     * @param model     更新后的模式
     * @param condition 根据这个模式来找到要更新的目标
     * @return 返回更新的数量
     */
    @Override
    public int update(T model, T condition) {
        if (!initialized) {
            return -1;
        }
        // The non-null fields of model become the SET values and those of condition become the
        // WHERE clause, e.g. model{name:"B"} with condition{id:7} sets name to "B" where id = "7";
        // a condition with all fields null updates every row.
        ArrayMap<String, String> value = toColumnMap(model);
        ArrayMap<String, String> args = toColumnMap(condition);
        WhereClause wc = new WhereClause(args);

        ContentValues values = toContentValues(value);

        return database.update(tableName, values, wc.getWhereClause(), wc.getArgs());
    }



}
