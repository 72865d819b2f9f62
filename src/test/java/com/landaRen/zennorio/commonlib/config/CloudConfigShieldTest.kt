/*
 * Checks how CloudConfig turns a cached function-shield list in shared preferences into per-key
 * lookups. Each test starts from a cleared local config, then writes the cached JSON under
 * KEY_FUNCTION_SHIELD or leaves it out. It then calls pullFunctionShieldConfig and reads
 * isFunctionShielded and shieldConfigs. A key counts as shielded only when the running version
 * name appears in that key's versions array.
 */
package com.landaren.zennorio.commonlib.config

import android.app.Application
import app.util4.AppUtils
import app.util4.putString
import com.landaren.zennorio.commonlib.utils.SPUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloudConfigShieldTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // As CloudApplication does on start.
        AppUtils.setApplication(app)
        CloudConfig.clearLocalConfig()
    }

    @Test
    fun cachedShieldListAppliesOnlyToTheListedVersions() {
        // The running version name is spliced into the JSON, so the charge entry matches this
        // build and the share entry names a different version.
        val version = AppUtils.getVersionName(app)
        SPUtils.getSharedPreferences().putString(
            CloudConfig.KEY_FUNCTION_SHIELD,
            """{"retcode":0,"message":"OK","data":{"config":{
                "cg.key_function_charge":{"versions":["$version"]},
                "cg.key_function_share":{"versions":["0.0.1-other"]}}}}"""
        )

        // The cache is applied before the request goes out, so lookups work at once.
        CloudConfig.pullFunctionShieldConfig(app)

        assertTrue(CloudConfig.isFunctionShielded(app, "cg.key_function_charge"))
        // The charge shortcut reports true because the charge key itself is shielded for this
        // version.
        assertTrue(CloudConfig.isChargeOrPlayCardShielded(app))
        assertFalse(CloudConfig.isFunctionShielded(app, "cg.key_function_share"))
        assertFalse(CloudConfig.isFunctionShielded(app, "cg.unknown_key"))
    }

    @Test
    fun brokenCacheKeepsThePreviousListAndNoCacheShieldsOnlyShare() {
        // With nothing cached, the pull leaves a list holding only the share key, and the charge
        // key is not shielded.
        CloudConfig.pullFunctionShieldConfig(app)
        val defaults = CloudConfig.shieldConfigs
        assertTrue(defaults.keys == setOf("cg.key_function_share"))
        assertFalse(CloudConfig.isFunctionShielded(app, "cg.key_function_charge"))

        // Unparseable JSON must not replace the list: after the pull, shieldConfigs still equals
        // the map captured above.
        SPUtils.getSharedPreferences().putString(CloudConfig.KEY_FUNCTION_SHIELD, "{not json")
        CloudConfig.pullFunctionShieldConfig(app)
        assertTrue(CloudConfig.shieldConfigs == defaults)
    }
}
