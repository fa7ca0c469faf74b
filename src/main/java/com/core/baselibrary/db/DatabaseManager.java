/*
 * Keeps one process-wide SQLite database at <app db dir>/doctor.db and hands out initialized DAOs
 * for it. The singleton is built when the class loads: the constructor finds the private "db"
 * directory and opens the file. getDao then caches one DAO per pair of DAO class and entity class,
 * creates it through its no-arg constructor and binds it to the shared database through init.
 */
package com.core.baselibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.core.baselibrary.util.AppState;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * db的管理类
 */
public class DatabaseManager {

    // 单例
    private static DatabaseManager instance = new DatabaseManager();

    public static final String TAG = "a";

    // daos 映射
    private Map<String, BaseDao> daos = Collections.synchronizedMap(new HashMap<String, BaseDao>());
    /**
     * database stays null when opening fails, and getDao checks for that before handing out any
     * DAO.
     */
    private SQLiteDatabase database, secondaryDatabase;
    private String dbPath;

    /**
     * This runs when the class loads, so AppState must be initialized before getInstance is first
     * called.
     */
    private DatabaseManager() {
        // 获取或建立 db 目录
        File dbDir = AppState.Companion.requireContext().getDir("db", Context.MODE_PRIVATE);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        // All DAOs share this single file inside the app's private "db" directory.
        dbPath = dbDir.getAbsolutePath() + "/doctor.db";
        openDatabase();
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    // 打开db
    private void openDatabase() {
        try {
            // A failure is only logged; the manager still exists but getDao then returns null.
            database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        } catch (Exception e) {
            Log.e(TAG, "open sqLite error " + e.getMessage());
        }
    }


    /**
     * 首次获取时会调用BaseDao.init()
     * 如果已存在此baseDao(同一实体类),返回原有的
     */
    public synchronized <T extends BaseDao<M>, M> T getDao(Class<T> daoClass, Class<M> clazz) {
        // Synchronized, so two threads asking for the same pair cannot both create and init a DAO.
        if (database == null) { return null; }
        // 检查 daos 中是否存在并尝试返回
        String key = daoClass.getName() + "/" + clazz.getName();
        // The key joins both class names, e.g. "com.x.UserDao/com.x.User", so one DAO class used
        // with two entity classes gets two instances.
        if (daos.get(key) != null) {
            return (T) daos.get(key);
        } else {
            T t = null;
            try {
                // 实例化
                t = daoClass.newInstance();
                // 初始化
                t.init(clazz, database);
                // 存放到daos
                daos.put(key, t);
            } catch (InstantiationException e) {
                Log.e(TAG, e.getMessage());
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.getMessage());
            }
            // The boolean result of init is not checked, so the cached instance may be
            // uninitialized; on a reflection failure null is returned and nothing is cached, so
            // the next call tries again.
            return t;
        }
    }
}
