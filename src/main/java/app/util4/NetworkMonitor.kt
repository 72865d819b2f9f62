/*
 * Tracks the device's connection state in two flags that refresh recomputes from the active
 * network's transport. The flags are updated only when either one changes, and every registered
 * listener then receives the new pair. register hooks refresh to connectivity-change broadcasts
 * and runs it once, so the flags stay false until register or refresh is first called.
 * getNetworkType and hasActiveNetwork query ConnectivityManager on each call and never touch the
 * stored flags.
 */
package app.util4

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager

//网络监听类
object NetworkMonitor {

    //有可用网络（WiFi、蜂窝或VPN）
    private var connected: Boolean = false

    //当前为WiFi网络
    private var available: Boolean = false

    //上一次的 available 状态
    private var wasAvailable: Boolean = false

    /**
     * Called in insertion order with the new (connected, available) pair after each change that
     * refresh detects.
     */
    val listeners = ArrayList<(connected: Boolean, available: Boolean) -> Unit>()

    /**
     * The codes are not ordered by generation: NET_TYPE_5G is 6, after NET_TYPE_MOBILE_UNKNOWN at
     * 5, so a numeric comparison does not rank speed.
     */
    const val NET_TYPE_NONE = 0// 网络未连接
    const val NET_TYPE_WIFI = 1// WIFI
    const val NET_TYPE_2G = 2// 2G
    const val NET_TYPE_3G = 3// 3G
    const val NET_TYPE_4G = 4// 4G
    const val NET_TYPE_MOBILE_UNKNOWN = 5//手机网络未知
    const val NET_TYPE_5G = 6// 5G

    /**
     * Returns NET_TYPE_NONE when the service is missing or there is no available active network.
     * WiFi is tested before mobile, so a device with both connected or connecting reports
     * NET_TYPE_WIFI.
     */
    fun getNetworkType(ctx: Context): Int {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val net = cm?.activeNetworkInfo
        if (net != null && net.isAvailable) {
            // 判断当前的网络连接是WiFi
            val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifi?.state == NetworkInfo.State.CONNECTED || wifi?.state == NetworkInfo.State.CONNECTING) {
                return NET_TYPE_WIFI
            }
            // 判断当前的网络连接是GPRS
            val gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (gprs?.state == NetworkInfo.State.CONNECTED || gprs?.state == NetworkInfo.State.CONNECTING) {
                // The subtype comes from the active network; for example NETWORK_TYPE_LTE gives
                // NET_TYPE_4G, and any subtype not listed falls to NET_TYPE_MOBILE_UNKNOWN.
                return when (net.subtype) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NET_TYPE_2G
                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_EVDO_B -> NET_TYPE_3G
                    TelephonyManager.NETWORK_TYPE_LTE -> NET_TYPE_4G
                    TelephonyManager.NETWORK_TYPE_NR -> NET_TYPE_5G
                    else ->
                        //卧槽 这是啥 现在还不能随便定义 以运营商为准
                        NET_TYPE_MOBILE_UNKNOWN
                }

            }
            // Reached when an active network is available but neither WiFi nor mobile is connected
            // or connecting, such as wired Ethernet; it is still reported as
            // NET_TYPE_MOBILE_UNKNOWN.
            return NET_TYPE_MOBILE_UNKNOWN
        }
        return NET_TYPE_NONE
    }

    class ConnectivityReceiver : BroadcastReceiver() {
        /**
         * The intent is ignored; each broadcast recomputes the state from scratch, and refresh
         * filters out broadcasts that change nothing.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            refresh()
        }
    }

    //注册监听广播接收
    fun register() {
        AppUtils.getApplication().registerReceiver(
            ConnectivityReceiver(),
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
        // Runs at once so the flags reflect the current network without waiting for a broadcast;
        // listeners already added are notified if the result differs from the initial false,
        // false.
        refresh()

    }

    fun isConnected(): Boolean = connected

    fun isAvailable(): Boolean = available

    fun isWasAvailable(): Boolean = wasAvailable

    //仅当前为WiFi网络时返回true
    fun hasActiveNetwork(): Boolean {
        val connectivityManager =
            AppUtils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // 判断build版本是否>=23
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (activeNetwork == null || networkCapabilities == null) return false

            // Cellular, VPN and other transports fall through their empty branches to the final
            // return false.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // wifi网络
                return true
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // 蜂窝网络
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                // VPN网络
            } else {
                // 其他网络

            }
        } else {
            //noinspection deprecation
            val networkInfo = connectivityManager.activeNetworkInfo
            val type = networkInfo?.type
            // Before API 23 only TYPE_WIFI returns true; a null type, meaning no active network,
            // ends in the else branch.
            when (type) {
                ConnectivityManager.TYPE_WIFI -> {
                    // wifi网络
                    return true
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    // 蜂窝网络
                    return false
                }
                ConnectivityManager.TYPE_ETHERNET -> {
                    // 有线网络
                    return false
                }
                else -> {
                    // 其他网络
                    return false
                }
            }
        }
        return false
    }

    fun addListener(onConnectedChanged: (connected: Boolean, available: Boolean) -> Unit) {
        // Duplicates are found with equals, which for an ordinary lambda is identity, so
        // removeListener needs the same instance that was added.
        if (listeners.contains(onConnectedChanged).not()) {
            listeners.add(onConnectedChanged)
        }
    }

    fun removeListener(onConnectedChanged: (connected: Boolean, available: Boolean) -> Unit) {
        listeners.remove(onConnectedChanged)
    }

    fun refresh() {
        val connectivityManager =
            AppUtils.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Both start false, so a transport that no branch below matches, such as Ethernet, leaves
        // the device counted as disconnected on either path.
        var currentConnected = false
        var currentAvailable = false
        // 判断build版本是否>=MARSHMALLOW
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (activeNetwork == null || networkCapabilities == null) {
                currentConnected = false
                currentAvailable = false
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // wifi网络
                currentConnected = true
                currentAvailable = true
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            ) {
                // 蜂窝网络或VPN
                currentConnected = true
                currentAvailable = false
            } else {
                // 其他网络

            }
        } else {
            //noinspection deprecation
            val networkInfo = connectivityManager.activeNetworkInfo
            val type = networkInfo?.type
            when (type) {
                ConnectivityManager.TYPE_WIFI -> {
                    // wifi网络
                    currentConnected = true
                    currentAvailable = true
                }
                ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_VPN -> {
                    // 蜂窝网络或VPN
                    currentConnected = true
                    currentAvailable = false
                }
                null -> {
                    // 网络不可用

                }
            }
        }
        // Example: moving from WiFi (true, true) to cellular (true, false) changes available, so
        // wasAvailable becomes true, available false and each listener gets (true, false);
        // repeating the same state notifies nobody.
        if (connected != currentConnected || available != currentAvailable) {
            connected = currentConnected
            // Must run before available is overwritten, since it copies the old value; it changes
            // only here, so it holds the value from before the last change, not the last refresh.
            wasAvailable = available
            available = currentAvailable
            listeners.forEach {
                it.invoke(connected, available)
            }
        }
    }
}
