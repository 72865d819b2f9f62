package app.text

import app.util4.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RuntimeConfigLoaderTest {

    @Test
    fun bundledConfigIsLoadedAndBadOrMissingTextKeepsIt() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)

        // As the application does once the user has agreed.
        RuntimeConfigLoader.loadRuntimeConfigFile(app) { s -> RuntimeConfigLoader.parseRuntimeConfig(s) }
        assertEquals("http://localhost:18421/box/client_config", RuntimeConfigLoader.getInstance().appEnv.box)
        assertEquals(2, RuntimeConfigLoader.instance.get().appEnv.env)

        RuntimeConfigLoader.parseRuntimeConfig("{\"appEnv\": ")
        // This build ships no review ("exam") config, so loading it changes nothing.
        RuntimeConfigLoader.loadExamConfigFile(app) { s -> RuntimeConfigLoader.parseRuntimeConfig(s) }
        assertEquals("http://localhost:18421/box/client_config", RuntimeConfigLoader.runtimeConfig.appEnv.box)

        RuntimeConfigLoader.parseRuntimeConfig("{\"miHoYoSdkEnv\": 4, \"enableDebugPanel\": true}")
        assertEquals(4, RuntimeConfigLoader.getRuntimeConfig().miHoYoSdkEnv)
        assertEquals(true, AppUtils.isDebugPanelEnabled())
        // Sections the new text leaves out fall back to their defaults.
        assertEquals("", RuntimeConfigLoader.runtimeConfig.appEnv.box)

        RuntimeConfigLoader.loadRuntimeConfigFile(app) { s -> RuntimeConfigLoader.parseRuntimeConfig(s) }
    }
}
