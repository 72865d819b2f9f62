/*
 * Checks that EventBus delivers LoginManager2's login and logout events only to observers of the
 * matching event type, in the order they happen. Each observer reads LoginManager2's state when it
 * is called. It sees the user id 10001 on login and logged out on logout, so each event is sent
 * after that state has changed.
 */
package app.util4

import app.h5log.EmptyReportHookE
import app.h5log.LoginCallbackStub
import app.h5log.LoginManager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventBusTest {

    @Test
    fun loginAndLogoutReachObserversOfTheirEventTypeOnly() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
        val seen = mutableListOf<String>()
        val logins = EventBus.observeAll<LoginCallbackStub>().subscribe { seen.add("login as ${LoginManager2.getUserId()}") }
        val logouts = EventBus.observeAll<EmptyReportHookE>().subscribe { seen.add("logout, logged in: ${LoginManager2.isLoggedIn()}") }
        try {
            LoginManager2.saveLoginInfo("open", "combo", "channel", "10001", false, 4, 1)
            assertTrue(LoginManager2.isLoggedIn())
            LoginManager2.logout()

            assertFalse(LoginManager2.isLoggedIn())
            assertEquals(listOf("login as 10001", "logout, logged in: false"), seen)
        } finally {
            // Disposing in finally stops these observers from collecting events sent during later
            // tests.
            logins.dispose()
            logouts.dispose()
        }
    }
}
