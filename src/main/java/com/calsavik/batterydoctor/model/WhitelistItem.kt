package com.calsavik.batterydoctor.model

/**
 * 积分墙白名单项：名称、图标、链接
 */
class WhitelistItem(val name: String, val icon: String, val url: String)
