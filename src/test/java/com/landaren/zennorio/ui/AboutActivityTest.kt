/*
 * Builds the About activity and checks two things: the version label equals the localized version
 * format, and the minors' agreement entry follows the oversea flag. It then subscribes to
 * FinishEvent on the event bus, finishes the activity and expects exactly one event naming it.
 */
package com.landaren.zennorio.ui

import android.view.View
import app.build.BuildConfig
import app.event.FinishEvent
import app.language.LocaleManager
import app.util4.EventBus
import kotlinx.android.synthetic.main.activity_about.mAppVersion
import kotlinx.android.synthetic.main.activity_about.mBtnChildrenPrivacyProtocol
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun showsVersionAndAnnouncesItsFinish() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(LocaleManager.format("about_app_version", "6.5.0"), activity.mAppVersion.text.toString())
        // The minors' agreement link is shown only outside oversea builds.
        assertEquals(
            if (BuildConfig.isOversea) View.GONE else View.VISIBLE,
            activity.mBtnChildrenPrivacyProtocol.visibility
        )

        val finished = mutableListOf<String>()
        val sub = EventBus.observeType(FinishEvent::class.java).subscribe { finished.add(it.activityName) }
        activity.finish()
        // The subscription is disposed before the check, so the event counts only if it was
        // delivered during finish itself.
        sub.dispose()
        assertEquals(listOf("AboutActivity"), finished)
    }
}
