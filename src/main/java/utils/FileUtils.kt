package utils

import java.io.File

/**
 * File helpers of the language cache (commonlib LanguageManager): it keeps a version file and a
 * data file per language under the app's files dir.
 */
object FileUtils {

    /** Creates the file, and its parent folders first, when it does not exist yet. */
    fun createFile(file: File): Boolean {
        if (file.exists()) {
            return true
        }
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        return file.createNewFile()
    }

    /**
     * The text written to the data file. The file is read back as plain JSON (AppUtils.loadResourceMap),
     * so the downloaded JSON is stored as UTF-8 text, unchanged.
     */
    fun encodeContent(content: String): String {
        return String(content.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
    }
}
