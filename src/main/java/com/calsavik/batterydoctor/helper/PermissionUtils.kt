/*
 * Checks which runtime permissions are granted and, unless told not to, asks only for the missing
 * ones. It returns true just when nothing is missing; the request is asynchronous, so the answer
 * arrives later in onRequestPermissionsResult under requestCode.
 */
package com.calsavik.batterydoctor.helper

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * 检测权限(并当未授权时申请授权)
 * @receiver Activity
 * @param permissions 权限
 * @param requestCode 请求码
 * @param requestNotAllowed 是否需要请求未授权的权限
 * @return 是否所有权限都已授权
 */
fun Activity.checkPermissions(permissions: Array<String>, requestCode: Int, requestNotAllowed: Boolean = true): Boolean {
    // 列出未授权的权限
    val notAllowedPermissionIndexes = ArrayList<Int>()
    for (index in permissions.indices) {
        if (ContextCompat.checkSelfPermission(this, permissions[index]) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionIndexes.add(index)
        }
    }
    // 若有未授权的权限，则列出来
    val notAllowedPermissions = notAllowedPermissionIndexes.mapTo(ArrayList()) { permissions[it] }
    // Example: for [camera, storage] with only storage denied, index 1 is collected, the dialog
    // asks for storage alone and false is returned.
    if (notAllowedPermissions.isEmpty()) {
        return true
    }
    // 如果需要申请未授权的权限，则弹框申请
    if (requestNotAllowed) {
        ActivityCompat.requestPermissions(this, notAllowedPermissions.toTypedArray(), requestCode)
    }
    return false
}
