/*
 * Runs after the app's start, so the first IPatchService in the registry must be
 * VellaBexServiceImpl and Selronex must be inited before the test calls anything. load installs a
 * patch waiting in the inbox and deletes its file. With no file, load installs nothing and gives
 * no dialog config.
 */
package vellabex

import com.landaren.zennorio.interfaces.IPatchService
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import selronex.core.Selronex
import service.registry.ServiceRegistry
import java.io.File

/** The hot-patch service that CloudApplication loads and starts in onCreate. */
@RunWith(RobolectricTestRunner::class)
class VellaBexServiceTest {
    private val service get() = ServiceRegistry.loadFirst(IPatchService::class.java)!!

    @Test
    fun theStartInitsTheHotfixAndALoadInstallsTheWaitingPatch() {
        assertTrue(service is VellaBexServiceImpl)
        assertTrue(Selronex.instance().hasInit())
        val app = RuntimeEnvironment.getApplication()
        // The inbox is under filesDir/selronex, in a folder named with the same number as the
        // patch file.
        val inbox = File(app.filesDir, "selronex/1953439974/inbox/1953439974.patch").apply { parentFile!!.mkdirs(); writeText("patch") }

        service.load()

        assertNotNull(Selronex.instance().currentPatch())
        assertTrue(!inbox.exists())
    }

    @Test
    fun loadWithNoPatchWaitingInstallsNothing() {
        service.load()
        assertNull(Selronex.instance().currentPatch())
        assertNull(service.getCloudSdkPatchDialogConfig())
    }
}
