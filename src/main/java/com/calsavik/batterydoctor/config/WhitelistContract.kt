/*
 * Contract for fetching the whitelist, which the listener receives as one full list.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.model.WhitelistItem

/**
 * 积分墙白名单：WhitelistLoader.fetch() 拉取，WhitelistListener 接收完整列表
 */
interface WhitelistContract {
    interface WhitelistListener {
        fun onLoaded(list: ArrayList<WhitelistItem>)
    }

    interface WhitelistSource {
        fun fetch()
    }
}
