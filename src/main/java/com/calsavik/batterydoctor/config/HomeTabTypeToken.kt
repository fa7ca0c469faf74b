package com.calsavik.batterydoctor.config

import com.google.gson.reflect.TypeToken
import com.calsavik.batterydoctor.data.HomeTabBean

/**
 * HomeTabLoader 用 Gson 解析 CategoryList 时使用的 TypeToken，
 * 保留 List<HomeTabBean> 的泛型信息。
 */
class HomeTabTypeToken : TypeToken<List<HomeTabBean>?>()
