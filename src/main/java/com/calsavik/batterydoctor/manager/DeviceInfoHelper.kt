/*
 * Reads device facts from platform services: free and total space on the data partition, the local
 * IPv4 address and Wi-Fi netmask, a numeric network generation code, a numeric carrier code from
 * the subscriber ID, and whether the clock is inside a daily hour:minute window. Methods that take
 * no Context use the KingApp instance instead. Two private helpers turn a packed 32-bit address
 * into dotted text. The object also holds two mutable name strings behind getters and setters, and
 * no other method here reads them.
 */
package com.calsavik.batterydoctor.manager

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.format.Time

import com.calsavik.batterydoctor.app.KingApp

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * 设备信息帮助类:用来获取设备的信息
 */
object DeviceInfoHelper {

    /**
     * These defaults hold until a caller replaces them through the setters. The object is shared,
     * so a change is seen by every later reader.
     */
    private var checkOpMethodName = "checkOpNoThrow"
    private var opPostNotificationName = "OP_POST_NOTIFICATION"

    /**
     * int转ip地址
     */
    private fun intToIp(i: Int): String {
        return (i and 0xFF).toString() + "." +
                (i shr 8 and 0xFF) + "." +
                (i shr 16 and 0xFF) + "." +
                (i shr 24 and 0xFF)
    }

    /**
     * long转ip地址
     */
    private fun longToIp(address: Long): String {
        val sb = StringBuffer()
        sb.append(address and 0xff).append('.')
        sb.append(address shr 8 and 0xff).append('.')
        sb.append(address shr 16 and 0xff).append('.')
        sb.append(address shr 24 and 0xff)
        return sb.toString()
    }

    /**
     * 3.获得可用数据空间(以GB为单位)
     *
     * @return 可用数据空间
     */
    fun getAvailableDataSize(): Long {
        val path = Environment.getDataDirectory() //获得存储空间路径
        val state = StatFs(path.path) //在此设置文件状态
        // The byte count is divided down to GB in float and then truncated, so 5.9 GB free reports
        // 5 and anything under 1 GB reports 0.
        val blockSize = state.blockSize.toLong()
        //getBlockSize:返回大小（以字节为单位）文件系统的每个街区
        return (state.availableBlocks * blockSize / 1024f / 1024f / 1024f).toLong()
    }

    /**
     * 获取检查方法 名称
     *
     * @return CheckOp方法名
     */
    fun getCheckOpMethodName(): String {
        return checkOpMethodName
    }

    /**
     * 设置检查方法 名称
     */
    fun setCheckOpMethodName(name: String) {
        checkOpMethodName = name
    }

    /**
     * 4.获取本机IP地址
     *
     * @return 本机ip地址
     */
    fun getLocalIpAddress(context: Context): String? {
        // The result stays null when no network is connected, when the active network is neither
        // mobile nor Wi-Fi, or when the mobile scan finds no address.
        var ip: String? = null
        val conManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = conManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {//移动网络
                try {
                    // On mobile data every interface is scanned and the first IPv4 address that is
                    // not loopback is returned, so with several interfaces up the enumeration
                    // order decides which one wins.
                    val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                    while (networkInterfaces.hasMoreElements()) {
                        val networkInterface = networkInterfaces.nextElement()
                        val inetAddresses = networkInterface.inetAddresses
                        while (inetAddresses.hasMoreElements()) {
                            val inetAddress = inetAddresses.nextElement()
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.getHostAddress()
                            }
                        }
                    }
                } catch (e: SocketException) {
                    // A failed interface listing is only logged, and the method then returns null.
                    e.printStackTrace()
                }

            } else if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {//无线网络
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                // Wi-Fi gives the address as a packed int, which intToIp converts.
                ip = intToIp(wifiInfo.ipAddress)
            }
        }
        return ip
    }

    /**
     * 5.获取手机网络类型
     *
     * @return 网络类型(NT_UNKNOWN=0;NT_WIFI=100;NT_2G=2;NT_3G=3;NT_4G=4;NT_OTHER=999;)
     */
    fun getNetworkType(): Int {
        // Codes are 0 when not connected or when the network is neither Wi-Fi nor mobile, 100 for
        // Wi-Fi, 2, 3 or 4 for the mobile generation, and 999 for an unrecognised mobile subtype.
        var iNetworkType = 0
        val connectivityManager = KingApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                iNetworkType = 100
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                val sSubTypeName = networkInfo.subtypeName
                when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS // ~ 100 kbps(2G)
                        , TelephonyManager.NETWORK_TYPE_EDGE // ~ 50-100 kbps(2G)
                        , TelephonyManager.NETWORK_TYPE_CDMA // ~ 14-64 kbps(2G)
                        , TelephonyManager.NETWORK_TYPE_1xRTT // ~ 50-100 kbps(2G)
                        , TelephonyManager.NETWORK_TYPE_IDEN // ~ 25 kbps(2.5G)
                    ->
                        iNetworkType = 2
                    TelephonyManager.NETWORK_TYPE_UMTS // ~ 400-7000 kbps(3G)
                        , TelephonyManager.NETWORK_TYPE_EVDO_0 // ~ 400-1700 kbps(3G)
                        , TelephonyManager.NETWORK_TYPE_EVDO_A // ~ 600-1400 kbps(3G)
                        , TelephonyManager.NETWORK_TYPE_HSDPA // ~ 2-14 Mbps(3G)
                        , TelephonyManager.NETWORK_TYPE_HSUPA // ~ 1-23 Mbps(3G)
                        , TelephonyManager.NETWORK_TYPE_HSPA // ~ 700-1700 kbps(3G)
                        , TelephonyManager.NETWORK_TYPE_EVDO_B // ~ 5 Mbps(3G)
                        , TelephonyManager.NETWORK_TYPE_EHRPD // ~ 1-2 Mbps(3G)
                        , TelephonyManager.NETWORK_TYPE_HSPAP // ~ 10-20 Mbps(3G)
                    -> iNetworkType = 3
                    TelephonyManager.NETWORK_TYPE_LTE // ~ 10+ Mbps(4G)
                    -> iNetworkType = 4
                    else -> // 中国移动 联通 电信 三种3G制式
                        if (sSubTypeName.equals("TD-SCDMA", ignoreCase = true) || sSubTypeName.equals("WCDMA", ignoreCase = true) || sSubTypeName.equals("CDMA2000", ignoreCase = true)) {
                            // Subtypes not listed above still count as 3 when the subtype name is
                            // one of these three 3G standards, compared without case, so "wcdma"
                            // matches.
                            iNetworkType = 3
                        } else {
                            iNetworkType = 999
                        }
                }
            }
        }
        return iNetworkType
    }

    /**
     * 通知权限 Op 名称
     *
     * @return OpPostNotification名
     */
    fun getOpPostNotificationName(): String {
        return opPostNotificationName
    }

    /**
     * 设置通知权限 Op 名称
     */
    fun setOpPostNotificationName(name: String) {
        opPostNotificationName = name
    }

    /**
     * <pre>
     * 获取运营商信息
     *  * 中国移动 46000
     *  * 中国移动 46002
     *  * 中国联通 46001
     *  * 中国电信 46003
    </pre> *
     *
     * @return 运营商信息
     */
    @SuppressLint("MissingPermission")
    fun getCarrierType(): Int {
        // The carrier code comes from the IMSI prefix: 1 for 46000 or 46002, 3 for 46001, 2 for
        // 46003, and 0 for any other prefix.
        val telManager = KingApp.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imsi: String? = null
        try {
            // Any failure reading the subscriber ID, such as a missing permission, is swallowed
            // and treated the same as having no ID.
            imsi = telManager.subscriberId
        } catch (e: Exception) {
        }

        if (imsi == null) {
            return 0
        }

        var carrierType = 0
        // The operator code (MCC and MNC) is the first five digits of the subscriber ID.
        if (imsi.startsWith("46000") || imsi.startsWith("46002"))
        //中国移动
            carrierType = 1

        // The prefixes are distinct five-digit strings, so at most one of these checks can match
        // and their order does not matter.
        if (imsi.startsWith("46001"))
        //中国联通
            carrierType = 3
        if (imsi.startsWith("46003"))
        //中国电信
            carrierType = 2

        return carrierType
    }

    /**
     * 6.获取子网掩码
     *
     * @return 子网掩码
     */
    fun getWifiNetmask(context: Context): String {
        // The netmask comes from DHCP info as a packed int, which longToIp converts.
        val wm = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // A host without DHCP details (such as Robolectric) gives none: 0.0.0.0.
        return longToIp((wm.dhcpInfo?.netmask ?: 0).toLong())

    }

    /**
     * 获得数据空间总大小(以GB为单位)
     *
     * @return 数据空间大小
     */
    fun getTotalDataSize(): Long {
        val path = Environment.getDataDirectory()
        val state = StatFs(path.path)
        val blockSize = state.blockSize.toLong()
        // Uses the same float GB truncation as getAvailableDataSize, but over all blocks instead
        // of only the free ones.
        return (state.blockCount * blockSize / 1024f / 1024f / 1024f).toLong()
    }

    /**
     * 判断当前时间是否在给出的时间段内
     */
    fun isInTimeRange(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int): Boolean {
        var isInTimeRange = false
        val now = System.currentTimeMillis()
        // Start and end are copies of now with only hour and minute replaced, so they keep today's
        // date and now's seconds. Both the start minute and the end minute therefore count as
        // inside; for example, 08:00:30 is in a window starting at 08:00.
        val nowTime = Time()
        nowTime.set(now)
        val startTime = Time()
        startTime.set(now)
        startTime.hour = startHour
        startTime.minute = startMinute
        val endTime = Time()
        endTime.set(now)
        endTime.hour = endHour
        endTime.minute = endMinute

        /*
        当前时间在指定时间内
        startTime<now<endTime
        当startTime > endTime,
        (startTime - 一天) < now < endTime
        或者
        startTime < now
        =>
        if(startTime < endTime)
            nowTime>startTime &&　nowTime < endTime
        else if(startTime　> endTime)
            (nowTime > (startTime - 一天) &&　nowTime < endTime)
            ||(nowTime > startTime)
         */
        val dayMillis = 24 * 3600 * 1000L
        // For a same-day window such as 08:00-17:00, now is inside when start <= now <= end.
        if (startTime.before(endTime)) {
            if (!nowTime.before(startTime) && !nowTime.after(endTime)) {
                isInTimeRange = true
            }
        } else {
            // 开始时间回退一天
            startTime.set(startTime.toMillis(true) - dayMillis)
            if (!nowTime.before(startTime) && !nowTime.after(endTime)) {
                isInTimeRange = true
            }
            val todayStartTime = Time()
            // Rebuilt from the shifted start because startTime now holds yesterday.
            todayStartTime.set(startTime.toMillis(true) + dayMillis)
            // This covers the evening part of the window; for example, 23:00 is after today's
            // 22:00 start.
            if (!nowTime.before(todayStartTime)) {
                isInTimeRange = true
            }
        }
        return isInTimeRange
    }

}
