/*
 * Returns Build.PRODUCT and ignores the context; the shared instance provides productName.
 */
package device.info

import android.content.Context
import android.os.Build

internal class ProductParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.PRODUCT

    companion object {
        val instance = ProductParam()
    }
}
