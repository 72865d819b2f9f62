/*
 * Checks that NetworkMonitor tells its listeners whether the network is up and whether it is Wi-Fi
 * after each connectivity broadcast, and stays silent when a broadcast repeats the last state.
 * switchTo fakes a change by giving the active network new capabilities and then sending the
 * broadcast.
 */
package app.util4

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {

    private fun switchTo(transport: Int) {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        // Only the active network's capabilities are replaced, with a single transport each time.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Broadcast receivers run on the main looper, so it is idled before switchTo returns to
        // let the monitor handle the broadcast.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun listenersHearWhetherTheNetworkIsUpAndWhetherItIsWifi() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        // Starting on Wi-Fi makes the first switch to cellular a real change.
        switchTo(NetworkCapabilities.TRANSPORT_WIFI)
        NetworkMonitor.register()
        val heard = mutableListOf<Pair<Boolean, Boolean>>()
        val listener = { connected: Boolean, wifi: Boolean -> heard.add(connected to wifi); Unit }
        NetworkMonitor.addListener(listener)
        try {
            // The second cellular switch repeats the state and is not heard, so two pairs arrive:
            // connected without Wi-Fi, then connected with Wi-Fi.
            switchTo(NetworkCapabilities.TRANSPORT_CELLULAR)
            switchTo(NetworkCapabilities.TRANSPORT_CELLULAR)
            switchTo(NetworkCapabilities.TRANSPORT_WIFI)

            // A broadcast that changes nothing is not passed on.
            assertEquals(listOf(true to false, true to true), heard)
        } finally {
            // The monitor outlives the test, so the listener is removed even when an assertion
            // fails.
            NetworkMonitor.removeListener(listener)
        }
    }
}
