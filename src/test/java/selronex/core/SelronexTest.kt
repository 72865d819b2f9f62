/*
 * Checks what the default uncaught-exception handler does once Selronex is inited with a patch
 * installed. Each test first runs initWithPatch, which installs a recording handler as the
 * default, inits Selronex with an observer that appends every event to events, and installs a
 * patch from the inbox. A crash whose cause has a frame of a.Director.invocationDispatch
 * uninstalls the patch and then reaches the earlier handler; a plain crash keeps the patch.
 */
package selronex.core

import org.robolectric.RuntimeEnvironment
import android.content.Context
import app.crash3.PatchCrashHandler
import com.landaren.hotfix.runtime.event.SelronexEvent
import event.PatchObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selronex.host.PatchHostConfig
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelronexTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<SelronexEvent>()

    private fun initWithPatch(): Thread.UncaughtExceptionHandler {
        // Records PATCH_APPLY as a marker: the first test checks that it is the last event, so
        // this handler ran after Selronex's own handling.
        val previous = Thread.UncaughtExceptionHandler { _, _ -> events.add(SelronexEvent.PATCH_APPLY) }
        // Set before init, so the handler Selronex installs (cast to PatchCrashHandler in the
        // first test) has this one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(previous)
        val host = PatchHostConfig(context, "release", 7, "ch", "dev", "1.0")
        // The file in the host's inbox is named with the same 7 passed to PatchHostConfig.
        File(host.storageConfig.dir, "inbox/7.patch").apply { parentFile!!.mkdirs(); writeText("patch") }
        Selronex.instance().init(Config.Builder(context).setPatchHost(host)
            .addObserver(PatchObserver { event, _ -> events.add(event) }).build())
        var result = -1
        // result stays -1 unless the callback runs before delegateInstallPatch returns, and the
        // next line wants 0 right away.
        Selronex.instance().delegateInstallPatch { result = it }
        assertEquals(0, result)
        assertNotNull(Selronex.instance().currentPatch())
        return previous
    }

    @Test
    fun crashInPatchedCodeDegradesThePatchThenCallsThePreviousHandler() {
        initWithPatch()
        val handler = Thread.getDefaultUncaughtExceptionHandler() as PatchCrashHandler
        val crash = RuntimeException("boom").apply {
            stackTrace = arrayOf(StackTraceElement("a.Director", "invocationDispatch", "A.kt", 1))
        }
        // The patched frame is only on the cause: the thrown wrapper's own stack trace is this
        // test's.
        handler.uncaughtException(Thread.currentThread(), RuntimeException(crash))
        assertNull(Selronex.instance().currentPatch())
        assertTrue(events.contains(SelronexEvent.PATCH_DEGRADE_UNINSTALL))
        assertSame(SelronexEvent.PATCH_APPLY, events.last())
    }

    @Test
    fun crashElsewhereKeepsThePatch() {
        initWithPatch()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException())
        assertNotNull(Selronex.instance().currentPatch())
        assertTrue(events.containsAll(listOf(SelronexEvent.PATCH_DOWNLOAD, SelronexEvent.PATCH_INSTALL)))
    }
}
