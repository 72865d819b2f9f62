package com.torvinor.openapi

import android.app.Activity
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.gamecloud.torvinor.TorviNorManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The SDK's Application base: its start, the activity it tracks and the game-side command entry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ComboApplication::class)
class ComboApplicationTest {

    @Test
    fun tracksForegroundActivityAndAppVisibility() {
        assertNotNull(ComboApplication.getContext())
        val events = mutableListOf<String>()
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onForeground() {
                events += "foreground"
            }

            override fun onBackground() {
                events += "background"
            }
        })
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ComboApplication.setGameActivity(game)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(first.get(), ComboApplication.getCurrentActivity())
        // A switch to a second activity starts it before the first stops: no background event.
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        assertSame(second.get(), ComboApplication.getCurrentActivity())
        // The game activity is never finished as an SDK activity.
        ComboApplication.finishCurrentSDKActivity()
        assertEquals(true, second.get().isFinishing)
        second.pause().stop()
        // With no SDK activity in front, the game activity is the current one; it is still
        // started, so the app never went to the background.
        assertSame(game, ComboApplication.getCurrentActivity())
        assertEquals(listOf("foreground"), events)
    }

    @Test
    fun unknownGameCommandAnswersNoSuchMethod() {
        val answer = JSONObject(TorviNorManager.instance.invokeReturn("nosuch_get_value", "")!!)
        assertEquals("-10", answer.getString("ret"))
        // A command with no module prefix reaches no module either.
        assertEquals("-10", JSONObject(TorviNorManager.instance.loginInvokeReturn(null, null)!!).getString("ret"))
        var sent: String? = null
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                sent = message
            }
        })
        TorviNorManager.instance.invoke("nosuch_do", "{}", 3)
        assertNull(sent)
    }
}
