/*
 * Caches the current user record from the database behind a weak reference, so the object can be
 * reclaimed and is reloaded from the first stored row on the next read. getCurrentUser,
 * insertUser, updateUser and deleteUser each run UiThreadCheck first. A successful update replaces
 * the cached object and a successful delete clears it. logout chains read, delete and an integral
 * reset.
 */
package com.calsavik.batterydoctor.util;

import com.core.baselibrary.dao.UserDao;
import com.core.baselibrary.db.DatabaseManager;
import com.core.baselibrary.modle.UserInfoModel;
import com.core.baselibrary.util.UiThreadCheck;
import com.app.modelintegral.IntegralManager;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

public final class UserInfoCache {
    public static final UserInfoCache INSTANCE = new UserInfoCache();
    private static WeakReference<UserInfoModel> userRef;

    private UserInfoCache() {
    }

    @Nullable
    public final UserInfoModel getCurrentUser() {
        UiThreadCheck.Companion.check();
        UserInfoModel infoModel = null;
        // The field is read once into a local, so the check and the get use the same reference.
        WeakReference<UserInfoModel> ref = userRef;
        UserInfoModel model = ref != null ? ref.get() : null;
        if (model == null) {
            // If the table is empty, null is returned and nothing is cached.
            UserInfoModel userInfoModel = DatabaseManager.getInstance().getDao(UserDao.class, UserInfoModel.class).queryFirst();
            if (userInfoModel != null) {
                infoModel = userInfoModel;
                userRef = new WeakReference<>(infoModel);
            }
        } else {
            infoModel = model;
        }
        return infoModel;
    }

    /**
     * Insert leaves the cache alone, so a user already held in the weak reference is still
     * returned afterwards.
     */
    public final boolean insertUser(@Nullable UserInfoModel info) {
        UiThreadCheck.Companion.check();
        return DatabaseManager.getInstance().getDao(UserDao.class, UserInfoModel.class).insert(info) > 0;
    }

    public final boolean updateUser(@Nullable UserInfoModel info) {
        UiThreadCheck.Companion.check();
        if (DatabaseManager.getInstance().getDao(UserDao.class, UserInfoModel.class).update(info)) {
            // The cache is replaced with the argument object only after the update succeeds.
            userRef = new WeakReference<>(info);
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the instance; the integral reset runs only when the delete actually removed
     * a row.
     */
    public final synchronized void logout() {
        UserInfoModel userInfoModel = getCurrentUser();
        if (userInfoModel != null) {
            if (deleteUser(userInfoModel)) {
                IntegralManager.INSTANCE.reset();
            }
        }
    }

    public final boolean deleteUser(@Nullable UserInfoModel info) {
        UiThreadCheck.Companion.check();
        UserDao dao = DatabaseManager.getInstance().getDao(UserDao.class, UserInfoModel.class);
        // The token is cleared before the delete runs, so it stays cleared whether or not a row is
        // removed.
        IntegralManager.INSTANCE.getUserRepository().setUserToken(null);
        if (dao.delete(info) > 0) {
            userRef = null;
            return true;
        }
        return false;
    }
}
