/*
 * Runs a short app tour, issues a goods-listing command, and then polls the log batches the local
 * server recorded until one mentions the pay call. batches() decodes each recorded body in four
 * steps: strip data=, URL-decode, Base64-decode, then RC4-decrypt with the key from the runtime
 * config.
 */
package com.torvinor.support.base

import android.os.Looper
import android.util.Base64
import com.landaren.combo.config.ConfigCenter
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/** The SDK's log uploader: what the combo records reaches the log host on this machine. */
@RunWith(RobolectricTestRunner::class)
class ComboLogUploadTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = LocalServer.start()
    }

    /** The log batches the log host holds, read with the key the log server shares. */
    private fun batches(): List<String> {
        // The key comes from the runtime config's extension values. The !! fails the test if the
        // key is absent.
        val key = ConfigCenter.runtimeConfig().extensionValue("log_rc4_key")!!.toByteArray()
        val bodies = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/common/h5log/log/batch"}""")).getJSONArray("data")
        // Bodies that don't start with data= are skipped.
        return (0 until bodies.length()).map { bodies.getString(it) }.filter { it.startsWith("data=") }.map {
            val sealed = Base64.decode(URLDecoder.decode(it.removePrefix("data="), "UTF-8"), Base64.NO_WRAP)
            String(Cipher.getInstance("RC4").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "RC4")) }.doFinal(sealed))
        }
    }

    @Test
    fun theGamesGoodsCallIsRecordedAndUploaded() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-kibana"))
        // Index -1 asks for no reply, because only the uploaded log is checked.
        TorviNorManager.instance.invoke("login_list_goods", """{"currency":"CNY","goods_id_list":"[\"coin_60\"]"}""", -1)

        val deadline = System.currentTimeMillis() + 60_000
        // The uploader sends a batch every 10 s of the app's clock.
        while (batches().none { it.contains("pay_get_goods") } && System.currentTimeMillis() < deadline) {
            // At 2 s of looper time per round, five rounds cover one 10 s upload period.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(200)
        }
        // first throws if the deadline passed with no matching batch.
        val batch = batches().first { it.contains("pay_get_goods") }
        assertTrue(batch, batch.contains("coin_60"))
    }
}
