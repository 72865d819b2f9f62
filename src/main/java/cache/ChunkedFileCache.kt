/*
 * Rebuilds a file that arrives as Base64 text split into numbered pieces. saveChunk keeps one list
 * per file name in an in-memory map, with one slot per piece. When no slot is empty, it joins the
 * pieces, decodes them and writes the bytes through GameLocalFileUtils.saveImageBytes. The
 * callback gets onStart when a buffer is created, onFinished with the decoded length before the
 * write, and onSaved with the write result. One shared instance is reached through getInstance, so
 * the map persists between calls.
 */
package cache

import android.content.Context
import app.log.Logger
import app.util4.GameLocalFileUtils
import app.util2.decodeBase64

class ChunkedFileCache {

    private val chunks = mutableMapOf<String, MutableList<String>>()

    interface ChunkCallback {
        fun onSaved(success: Boolean, fileName: String, length: Long)

        fun onFinished(success: Boolean, fileName: String, length: Long)

        fun onStart(fileName: String)
    }

    object CacheHolder {
        @JvmField val cache = ChunkedFileCache()

        fun getCache(): ChunkedFileCache {
            return cache
        }
    }

    companion object {
        private val instance = CacheHolder.getCache()

        fun getInstance(): ChunkedFileCache {
            return instance
        }
    }

    fun saveChunk(
        context: Context,
        fileName: String,
        data: String,
        chunkIndex: Int,
        chunkCount: Int,
        callback: ChunkCallback
    ) {
        // Indexes are 1-based, so chunkIndex equal to chunkCount fills the last slot, and anything
        // larger is dropped without a callback.
        if (chunkIndex > chunkCount) {
            return
        }
        // A new chunkCount for a known file discards its old buffer. For example, three pieces
        // buffered under chunkCount 3 are lost if a call comes with chunkCount 4. With no buffer,
        // size is null and remove does nothing.
        if (chunks[fileName]?.size != chunkCount) {
            chunks.remove(fileName)
        }
        if (!chunks.containsKey(fileName)) {
            val mutableListOf = mutableListOf<String>()
            (0 until chunkCount).forEach { _ ->
                mutableListOf.add("")
            }

            chunks[fileName] = mutableListOf
            callback.onStart(fileName)
        }
        chunks[fileName]?.set(chunkIndex - 1, data)
        // Wait until every chunk has arrived
        for (f in chunks[fileName].orEmpty()) {
            // An empty string marks a slot that is still missing, so any empty slot returns here
            // and the file waits.
            if (f.isEmpty()) {
                return
            }
        }
        val stringBuilder = StringBuilder()
        for (f in chunks[fileName].orEmpty()) {
            stringBuilder.append(f)
        }

        val bytes = stringBuilder.toString().decodeBase64()
        callback.onFinished(true, fileName, bytes.size.toLong())
        Logger.debug("saveDatas:$stringBuilder")
        // The buffer is removed only after a successful write. After a failure the full buffer
        // stays, so any further chunk for that file decodes and writes again.
        GameLocalFileUtils.saveImageBytes(context, fileName, bytes) { result, length ->
            Logger.debug("保存图片结果：$result")
            if (result) {
                chunks.remove(fileName)
            }
            callback.onSaved(result, fileName, length)
        }


    }

}
