/*
 * Robolectric test for WalletRepository against a local HTTP server. The API base URL is
 * redirected there once, before any test. The fetch delivers its answer on the main thread, so
 * awaitOnMain keeps idling the main looper until the callback has stored the answer. The test then
 * checks both the repository's cached wallet and the WalletDataCenter values the fetch updates.
 */
package app.pay

import android.os.Looper
import app.error.ApiExceptionHandler
import app.h5log.WalletDataCenter
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.ApiUtils
import testsupport.LocalServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletRepositoryTest {

    companion object {
        @BeforeClass @JvmStatic
        fun start() {
            LocalServer.start()
            // Must be set before the repository is created, so its requests go to the local
            // server.
            ApiUtils.baseUrl = LocalServer.BASE
        }
    }

    /** Runs the main looper until the answer, which the repository delivers on the main thread, arrives. */
    private fun <T> awaitOnMain(result: () -> T?): T {
        // At most 200 rounds of idling plus a 25 ms sleep, about 5 seconds in all.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns from awaitOnMain itself as soon as the callback has set a value.
            result()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no answer from the wallet server")
    }

    @Test
    fun walletFetchStoresTheServersFreeTimeAndCoins() {
        val repository = WalletRepository()
        var answer: BaseEntity<WalletInfo>? = null
        // Errors go to ApiExceptionHandler, which leaves answer null, so awaitOnMain times out.
        repository.fetchWallet().subscribe({ answer = it }, ApiExceptionHandler(false, false))

        awaitOnMain { answer }
        // The stand-in starts each account with 600 s of free time and no coins.
        assertEquals(10L, repository.wallet!!.freeTime!!.freeTime)
        // The fetch also writes the free time and coin count into WalletDataCenter, not just into
        // the repository.
        assertEquals(10L, WalletDataCenter.freeTime)
        assertEquals(0L, WalletDataCenter.coinCount)
    }
}
