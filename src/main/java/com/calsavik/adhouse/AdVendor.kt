package com.calsavik.adhouse

//广告平台
enum class AdVendor {
    /**
     * Reordering entries changes their ordinal values and the order of entries().
     */
    GDT,//gdt
    TOUTIAO,//头条
    BAIDU,//百度
    ADMOB,//admob
    UNKNOW//未知
}
