/*
 * Supplies BaseDao with the statement that creates tb_user_config; its four columns match
 * UserConfigModel's fields.
 */
package com.core.baselibrary.dao

import com.core.baselibrary.db.BaseDao
import com.core.baselibrary.modle.UserConfigModel

class UserConfigDao : BaseDao<UserConfigModel>() {
    override fun getCreateTableSql(): String =
        "create table if not exists tb_user_config (key text, content text, time integer, state integer)"
}
