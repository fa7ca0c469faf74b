package com.calsavik.batterydoctor.data

/**
 * 首页新闻分类（CategoryList 的元素）
 */
class HomeTabBean(var CategoryName: String = "")
