package com.core.baselibrary.modle

import com.core.baselibrary.db.annotation.TableName

/** One user config value (a row of tb_user_config); null fields are left out of writes and filters. */
@TableName("tb_user_config")
class UserConfigModel(
    var key: String? = null,
    var content: String? = null,
    var time: Long? = null,
    var state: Int? = null
)
