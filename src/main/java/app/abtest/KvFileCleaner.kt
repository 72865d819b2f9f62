/*
 * Keeps the MainKV folder under the app's files directory to at most three entries, and builds
 * paths inside that folder. cleanOldKvFiles takes the listing from AppUtils.listFilesSorted. For
 * each entry it removes, it first reports the name through the callback and then deletes the
 * entry. getKvFile resolves a name inside the same folder.
 */
package app.abtest

import android.content.Context
import app.log.Logger
import app.util4.AppUtils
import app.util4.AppUtils.isDebugPanelEnabled
import java.io.File

object KvFileCleaner {

    /**
     * MainKV 目录下文件超过 3 个时，删除列表中靠前的文件，并通过 removeFileCallback 回调被删除的文件名
     */
    fun cleanOldKvFiles(context: Context, removeFileCallback: (String) -> Unit) {
        Logger.debug("checkMainKV begin")
        // Any exception stops the loop silently, so entries after the failing one stay in place
        // and the caller sees no error.
        try {
            val kvFile = File(context.filesDir.absolutePath + File.separator + "MainKV")
            val fileList = AppUtils.listFilesSorted(kvFile)
            // Per-entry names are logged only when the debug panel is enabled.
            if (isDebugPanelEnabled(context)) {
                fileList.forEach {
                    Logger.debug("checkMainKV: fileCount = ${fileList.size}, fileName = ${it.name}")
                }
            }
            val leftItem = 3
            if (fileList.size > leftItem) {
                Logger.debug("checkMainKV: kvFile count > $leftItem, remove old file")
                // With 5 entries, 5 - 3 = 2, so indices 0 and 1 are removed. Which entries those
                // are depends on the order listFilesSorted returns.
                val mayBeCleanCount = fileList.size - leftItem
                for (i in 0 until mayBeCleanCount) {
                    val file = fileList[i]
                    // The callback runs before the deletion, so it fires even if deleteRecursively
                    // then fails.
                    removeFileCallback.invoke(file.name)
                    AppUtils.deleteRecursively(file)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun getKvFile(context: Context, md5: String): File {
        return File(context.filesDir.absolutePath + File.separator + "MainKV", md5)
    }

}
