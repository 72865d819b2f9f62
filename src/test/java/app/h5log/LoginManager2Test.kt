/*
 * Robolectric tests for LoginManager2's stored session. EventBus subscribers read isLoggedIn() at
 * the moment the login and logout events arrive, which proves that state is saved before the login
 * event and cleared before the logout event. Logout blanks the tokens and user id but keeps the
 * app id. An empty user id counts as logged out. With nothing saved, the combo token sign carries
 * -1 ids and empty tokens.
 */
package app.h5log

import app.util4.AppUtils
import app.util4.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginManager2Test {

    @Before
    fun setUp() {
        // As CloudApplication does on start.
        AppUtils.setApplication(RuntimeEnvironment.getApplication())
    }

    @Test
    fun loginIsStoredBeforeTheEventAndLogoutClearsItBeforeItsEvent() {
        val seenOnLogin = mutableListOf<Boolean>()
        val seenOnLogout = mutableListOf<Boolean>()
        // Reads the state while handling the event; true here means the save happened before the
        // event was posted.
        val a = EventBus.observeAll<LoginCallbackStub>().subscribe { seenOnLogin += LoginManager2.isLoggedIn() }
        // false here means the session was cleared before the logout event was posted.
        val b = EventBus.observeAll<EmptyReportHookE>().subscribe { seenOnLogout += LoginManager2.isLoggedIn() }
        try {
            // This relies on no earlier test in the same process having left a login stored.
            assertFalse(LoginManager2.isLoggedIn())

            // Saves login info with user id "uid-1" and app id 4; the other arguments are not
            // checked here.
            LoginManager2.saveLoginInfo("open-1", "combo-1", "chan-1", "uid-1", false, 4, 1)
            assertEquals(listOf(true), seenOnLogin)
            assertEquals("combo-1", LoginManager2.getComboToken())
            assertEquals("chan-1", LoginManager2.getChannelToken())
            assertEquals("uid-1", LoginManager2.getUserId())
            assertEquals(4, LoginManager2.getAppId())

            LoginManager2.logout()
            assertEquals(listOf(false), seenOnLogout)
            assertEquals("", LoginManager2.getComboToken())
            assertEquals("", LoginManager2.getUserId())
            // The app id stays stored after logout.
            assertEquals(4, LoginManager2.getAppId())
        } finally {
            // Both subscriptions are disposed even when an assertion fails, so they cannot observe
            // other tests.
            a.dispose(); b.dispose()
        }
    }

    @Test
    fun emptyUserIdCountsAsLoggedOut() {
        // Non-empty tokens with an empty user id still count as logged out.
        LoginManager2.saveLoginInfo("open-1", "combo-1", "chan-1", "", false, 4, 1)
        assertFalse(LoginManager2.isLoggedIn())
        LoginManager2.saveLoginInfo("open-1", "combo-1", "chan-1", "u", true, 4, 1)
        assertTrue(LoginManager2.isLoggedIn())
    }

    @Test
    fun signWithNothingSavedUsesMinusOneIdsAndEmptyTokens() {
        // The SDK login sets the app key before anything is signed.
        LoginManager2.signKey = "test-app-key"
        // Only the fixed start and end of the sign are checked; the value after si= is not
        // compared.
        val sign = LoginManager2.buildComboTokenSign()
        assertTrue(sign, sign.startsWith("ai=-1;ci=-1;oi=;ct=;si="))
        assertTrue(sign, sign.endsWith(";bi=hk4e_cn"))
    }
}
