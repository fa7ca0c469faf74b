package com.core.baselibrary.modle

import com.core.baselibrary.db.annotation.TableName

/** The signed-in user (a row of tb_user_info). */
@TableName("tb_user_info")
class UserInfoModel(
    var uid: String? = null,
    var nickName: String? = null,
    var sex: Int? = null,
    var iconUrl: String? = null,
    var platform: String? = null
)
