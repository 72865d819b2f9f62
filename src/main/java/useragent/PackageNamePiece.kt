/*
 * Reports the package name of the given context's app under the key "pkgname", read directly
 * without a try block.
 */
package useragent

import android.content.Context
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "pkgname"
)
class PackageNamePiece : InfoCollector {
    override val name: String
        get() = "pkgname"

    /** The app's package name. */
    override fun collectValue(context: Context): String? = context.packageName
}
