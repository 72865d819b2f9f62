/*
 * Robolectric tests of AppUtils helpers: the RPC header map, the toast that shows only in the
 * foreground, the click listener that drops quick repeats, and the HEVC decoder lookup. Each test
 * first hands the Robolectric application to AppUtils, since the headers and toasts read from it.
 * The toast test also registers the foreground tracker again, so foreground state follows this
 * test's own activities.
 */
package app.util4

import android.app.Activity
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.view.View
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {

    @Test
    fun rpcHeadersCarryChannelDeviceAndLanguage() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        // The stored code "zh-CN" is expected back lowercased as "zh-cn" in the language header.
        LanguageManager.saveLanguageCode("zh-CN")

        val headers = AppUtils.getRpcHeaders()

        // No channel is written into this package, so the default one is sent.
        assertEquals("mihoyo", headers["x-rpc-channel"])
        // The cps header must carry the same value as the channel header.
        assertEquals(headers["x-rpc-channel"], headers["x-rpc-cps"])
        assertEquals(DeviceInfo4.getDeviceId(app), headers["x-rpc-device_id"])
        assertEquals("zh-cn", headers["x-rpc-language"])
        assertEquals("1", headers["x-rpc-app_id"])
        // The debug panel is off in the shipped runtime config, so no preview header.
        assertNull(headers["x-rpc-preview"])
    }

    @Test
    fun toastShowsOnlyWhileTheAppIsInTheForeground() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        // Without this, no started activity is counted on this test's application, and the app
        // never counts as in the foreground.
        registerTrackerOnThisTestsApplication()

        AppUtils.showToast("in background")
        assertNull(ShadowToast.getLatestToast())

        // setup() takes the activity through start, so the tracker now reports foreground and the
        // next toast is shown.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        AppUtils.showToast("queue ready")
        val shown = ShadowToast.getLatestToast()
        assertEquals("queue ready", shown.view!!.findViewById<TextView>(R.id.mToastTv)!!.text.toString())
        // Stopping the activity puts the app back in the background for later tests.
        activity.pause().stop()
    }

    @Test
    fun safeClickListenerDropsRepeatsWithinHalfASecond() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val button = View(controller.get())
        var clicks = 0
        AppUtils.setSafeClickListener(button) { clicks++ }

        // The second click falls in the first one's window and is dropped, while the click after
        // the 700 ms sleep passes, so the count is 2.
        button.performClick()
        button.performClick()
        // The window is timed on RxJava's own clock.
        Thread.sleep(700)
        button.performClick()

        assertEquals(2, clicks)
        controller.pause().stop()
    }

    @Test
    fun hevcDecoderIsFoundWhateverTheCaseOfItsName() {
        // Registers a decoder whose name is all upper case and that supports HEVC at 1920x1080, so
        // the lookup has to match it whatever the case of the name.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("OMX.MTK.VIDEO.DECODER.HEVC").setIsEncoder(false)
                .setCapabilities(
                    MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 1920, 1080))
                        .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
                ).build()
        )

        assertTrue(AppUtils.isHevcDecoderAvailable)
    }
}
