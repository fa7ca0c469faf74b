package com.core.baselibrary.dao

import com.core.baselibrary.db.BaseDao
import com.core.baselibrary.modle.UserInfoModel

/** The table of the signed-in user: it holds one row at most. */
class UserDao : BaseDao<UserInfoModel>() {
    override fun getCreateTableSql(): String =
        "create table if not exists tb_user_info (uid text, nickName text, sex integer, iconUrl text, platform text)"

    fun queryFirst(): UserInfoModel? = queryWithLimit(UserInfoModel(), null, 0, 1)?.firstOrNull()

    /** Writes the non-null fields of [model] over the stored user with its uid. */
    fun update(model: UserInfoModel): Boolean = update(model, UserInfoModel(model.uid)) > 0

    /** Keeps [model] as the one signed-in user, in place of any earlier one. */
    fun saveUserInfo(model: UserInfoModel): Boolean {
        clear()
        return insert(model) > 0
    }
}
