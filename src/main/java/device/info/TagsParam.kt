/*
 * Returns Build.TAGS and ignores the context; the shared instance provides buildTags.
 */
package device.info

import android.content.Context
import android.os.Build

internal class TagsParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.TAGS

    companion object {
        val instance = TagsParam()
    }
}
