/*
 * Extension helpers for unit conversion, network and screen queries, version and device id lookup,
 * text decoding, navigation and toasts. The navigation helpers start a target Activity with
 * optional extras and treat requestCode -1 as a plain start rather than a start for result.
 * isFirstLaunch keeps one boolean in private shared preferences. The Activity store opener picks a
 * market app from AppPrefs.getChannel() and retries without it on failure.
 */
package com.calsavik.batterydoctor.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.DisplayMetrics
import android.util.Pair
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.manager.ToastHelper
import com.calsavik.batterydoctor.util.DeviceUtils
import java.nio.charset.Charset
import java.text.DecimalFormat

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5
 * = 28.
 */
fun Context.dpToPx(dp: Float): Int {
    val scale = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

/**
 * Uses scaledDensity, which follows the user's font size setting, with the same rounding as
 * dpToPx.
 */
fun Context.spToPx(sp: Float): Int {
    val scale = resources.displayMetrics.scaledDensity
    return (sp * scale + 0.5f).toInt()
}

fun Context.isNetAvailable():Boolean{
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // activeNetworkInfo is null when there is no default network, which yields false.
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo!=null&&networkInfo.isAvailable
}


fun Context.isWifiAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // Only the default network is checked, so wifi that is connected but not the active network
    // reports false.
    return networkInfo!=null&&ConnectivityManager.TYPE_WIFI ==networkInfo.type
}

/**
 * For example, 1.5f formats as "1.50"; the decimal separator follows the default locale.
 */
fun formatTwoDecimals(value: Float) = DecimalFormat("0.00").format(value.toDouble())

fun formatOneDecimal(value: Float) = DecimalFormat("0.0").format(value.toDouble())

fun Context.getScreenHeight(): Int {
    val dm = DisplayMetrics()
    val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    manager.defaultDisplay.getMetrics(dm)
    return dm.heightPixels
}

fun Context.getScreenWidth(): Int {
    val dm = DisplayMetrics()
    val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    manager.defaultDisplay.getMetrics(dm)
    return dm.widthPixels
}

fun Context.getAppVersionCode(): Int {
    val packageManager = packageManager
    var packageInfo: PackageInfo? = null
    try {
        packageInfo = packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return packageInfo!!.versionCode
}

fun Context.getAppVersionName(): String {
    val packageManager = packageManager
    var packageInfo: PackageInfo? = null
    try {
        packageInfo = packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return packageInfo!!.versionName
}

@SuppressLint("MissingPermission")
fun Context.getDeviceId(): String? {
    try {
        // A non-empty id from DeviceUtils wins. A null or empty id, or any thrown exception, falls
        // through to the stored UUID.
        val did = DeviceUtils.getDeviceId(this)
        if (did != null && did.isNotEmpty()) return did
    }catch (e:Exception) {
        // fall back to the stored UUID below
    }
    // Dashes are stripped, so a UUID such as 1234-abcd becomes 1234abcd.
    return PrefStore.getPhoneUuid().replace("-","")
}

/**
 * Null input gives an empty string, as does a null result from ByteCodec.decrypt. Otherwise the
 * base64-decoded bytes go through ByteCodec.decrypt with the encrypt flag and are read as UTF-8.
 */
fun decodeText(str:String?, encrypt:Boolean = false):String{
    if(str == null) return ""
    val decodeB = ByteCodec.decrypt(ByteCodec.decodeBase64(str), encrypt)
    return if( decodeB!= null) String(decodeB, Charset.forName("UTF-8")) else ""
}

inline fun <reified T: Activity> Activity.gotoActivity(bundle: Bundle? = null,
                                                       requestCode: Int = -1) {
    val intent = Intent(this, T::class.java)
    // This flag is the only difference from gotoWelcome, which starts the same way without it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    if (requestCode != -1) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
    // Called right after the start call so the slide animations replace the default ones for this
    // switch.
    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
}

inline fun <reified T: Activity> Activity.gotoWelcome(bundle: Bundle? = null,
                                                       requestCode: Int = -1) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    if (requestCode != -1) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
    overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
}

@RequiresApi(21)
inline fun <reified T : Activity> Activity.gotoWithTransition(bundle: Bundle? = null,
                                                              vararg pairs: Pair<View, String>,
                                                              requestCode: Int = -1) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) {
        intent.putExtras(bundle)
    }
    // findViewById returns null when the window has no such background view. Each bar is therefore
    // added as a shared element only when present, under the framework's transition name for it.
    val statusBar = this.findViewById<View>(android.R.id.statusBarBackground)
    val navigationBar = this.findViewById<View>(android.R.id.navigationBarBackground)
    val defaultPairs = ArrayList<Pair<View, String>>()
    if (statusBar != null) defaultPairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
    if (navigationBar != null) defaultPairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
    // The caller's pairs and the bar pairs are spread into one vararg list for the scene
    // transition.
    val option = ActivityOptions.makeSceneTransitionAnimation(this, *pairs, *defaultPairs.toTypedArray())
    if (requestCode == -1) {
        startActivity(intent, option.toBundle())
    } else {
        startActivityForResult(intent, requestCode, option.toBundle())
    }
}

fun Activity.isFirstLaunch() : Boolean{
    // The first call reads the default true, writes false synchronously with commit and returns
    // true. Every later call returns false.
    val preferences = this.getSharedPreferences("zhijianzhuoyue", Context.MODE_PRIVATE);
    var first = preferences.getBoolean("First",true);
    if (first) {
        //第一次
        preferences.edit().putBoolean("First",false).commit();
    }
    return first
}

fun Any.showMessageToast(message: CharSequence) = ToastHelper.showMessage(message)
fun Any.showResourceToast(resId:Int) = ToastHelper.showToast(resId)

fun Activity.openAppStore(appPackage: String? = null) {
    // 未传 appPackage 时降级为当前应用
    val targetPackage = if (appPackage.isNullOrBlank()) packageName else appPackage
    // Each listed channel pins the intent to one market package. Any other channel leaves it
    // unpinned so the system can choose any handler.
    val marketPackage = when(AppPrefs.getChannel()) {
        "baidu"   -> "com.hiapk.marketpho"
        "m360"    -> "com.qihoo.appstore"
        "xiaomi"  -> "com.xiaomi.market"
        "tencent" -> "com.tencent.android.qqdownloader"
        "zjhuawei"  -> "com.huawei.appmarket"
        "zjoppo"  -> "com.oppo.market"
        // 其他渠道走任意可用的应用市场
        else      -> null
    }
    try {
        val uri = Uri.parse("market://details?id=" + targetPackage)
        val intent = Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // setPackage limits resolution to the pinned market, so startActivity throws when that app
        // is missing. That failure leads to the unpinned retry in the catch block.
        if (marketPackage != null) {
            intent.setPackage(marketPackage)
        }
        startActivity(intent)
    } catch (e: Exception) {
        // With an unpinned first attempt and no appPackage there is no retry, so the toast is
        // shown; a retry that fails again falls through to the toast as well.
        if (marketPackage == null) {
            // With no pinned market, the retry repeats the same unpinned intent, and only when
            // appPackage was given.
            if (!appPackage.isNullOrBlank()) {
                try {
                    val uri = Uri.parse("market://details?id=" + targetPackage)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    return
                } catch (e2: Exception) {
                }
            }
        } else {
            // 当前渠道对应市场不存在时退回不带 setPackage 的通用 market://
            try {
                val uri = Uri.parse("market://details?id=" + targetPackage)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                return
            } catch (e2: Exception) {
                // 退到 showToast 兜底
            }
        }
        // Reached only when every attempt failed, since a successful retry returns first.
        showResourceToast(R.string.noAppStore)
    }
}
