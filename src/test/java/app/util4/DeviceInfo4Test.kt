/*
 * Checks that DeviceInfo4 gives an empty device id until the privacy agreement is stored, then a
 * name-based UUID built from the Android ID's bytes.
 */
package app.util4

import android.provider.Settings
import com.landaren.zennorio.commonlib.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeviceInfo4Test {

    @Test
    fun deviceIdIsReadOnlyAfterThePrivacyAgreementAndComesFromTheAndroidId() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        // A known Android ID lets the expected UUID be computed from the same bytes.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071")

        assertEquals("", DeviceInfo4.getDeviceId(app))

        // Storing a version under this key in the common table marks the agreement as accepted.
        SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
            .putString("comm_app_first_run_dia_agree_new", "4.4.0")

        assertEquals(UUID.nameUUIDFromBytes("5a1b2c3d4e5f6071".toByteArray()).toString(), DeviceInfo4.getDeviceId(app))
    }
}
