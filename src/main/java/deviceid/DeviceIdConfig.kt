/*
 * Adds three providers to the base parameter set, keyed "oaid", "vaid" and "aaid". Each is a
 * Context-taking function object that returns the matching value from OaidHelper.
 */
package deviceid

import android.content.Context
import device.info.CommonRequiredParams
import app.oaid2.OaidHelper

object DeviceIdConfig : CommonRequiredParams() {

    object OaidSupplier : (Context) -> String {
        /**
         * The context argument is not used; the result is whatever OaidHelper returns at call
         * time.
         */
        override fun invoke(context: Context): String {
            return OaidHelper.getOaid()
        }
    }

    object VaidSupplier : (Context) -> String {
        override fun invoke(context: Context): String {
            return OaidHelper.getVaid()
        }
    }

    object AaidSupplier : (Context) -> String {
        override fun invoke(context: Context): String {
            return OaidHelper.getAaid()
        }
    }

    override fun registerProviders() {
        // The base registration runs first, so these three keys are written after anything it
        // adds.
        super.registerProviders()
        providers["oaid"] = OaidSupplier

        providers["vaid"] = VaidSupplier

        providers["aaid"] = AaidSupplier
    }
}
