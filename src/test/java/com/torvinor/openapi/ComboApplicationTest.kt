package com.torvinor.openapi

import android.app.Activity
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.gamecloud.torvinor.TorviNorManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
    fun gameCommandsReachTheirModuleAndAnswerThroughTheObservers() {
        val sent = mutableListOf<String>()
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                sent += message
            }
        })
        // A module's unknown function answers -10 to the command's index.
        TorviNorManager.instance.invoke("user_agreement_no_such", "{}", 7)
        val answer = JSONObject(sent.single())
        assertEquals(7, answer.getInt("index"))
        assertEquals(-10, JSONObject(answer.getString("data")).getInt("ret"))
        // A negative index takes no answer; an unknown module reaches nothing.
        TorviNorManager.instance.invoke("user_agreement_no_such", "{}", -1)
        TorviNorManager.instance.invoke("nosuch_do", "{}", 3)
        assertEquals(1, sent.size)
        assertEquals("-10", JSONObject(TorviNorManager.instance.invokeReturn("nosuch_get_value", "")!!).getString("ret"))
        assertEquals("-10", JSONObject(TorviNorManager.instance.loginInvokeReturn(null, null)!!).getString("ret"))
    }
}
