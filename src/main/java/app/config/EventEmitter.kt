package app.config

import android.content.Context
import app.track.TrackPointDbManager
import app.tracker.ThreadPools
import app.tracker.TrackLogger
import app.tracking.TrackPointUploader
import com.google.gson.Gson
import com.landaren.sora.tracker.entities.TrackPointInfo
import com.landaren.sora.tracker.greendao.DbTrackPointInfo

/**
 * Keeps track points in the local database (named by tag, else the default) and sends them in
 * batches through the uploader; a batch leaves the database only after its upload succeeded.
 */
class EventEmitter(context: Context, private val uploader: TrackPointUploader, tag: String? = null) {

    private val db = TrackPointDbManager().apply { openDatabase(context, tag) }
    private val gson = Gson()

    fun emit(info: TrackPointInfo, config: EmitterConfig) {
        ThreadPools.defaultExecutor.execute {
            db.insert(DbTrackPointInfo(null, gson.toJson(info)))
            if (config.emitterAllP) {
                flush()
            }
        }
    }

    fun flush() {
        ThreadPools.requestExecutor.execute {
            val rows = db.queryPoints(EMIT_QUEUE_SIZE)
            if (rows.isEmpty()) {
                return@execute
            }
            val points = rows.map { gson.fromJson(it.content, TrackPointInfo::class.java) }
            uploader.upload(points, object : TrackPointUploader.UploadCallback {
                override fun onSuccess() {
                    rows.forEach { db.deleteById(it.id) }
                }

                override fun onFailure() {
                    TrackLogger.error("upload of ${points.size} points failed, kept for the next flush")
                }
            })
        }
    }

    /**
     * emitterAllP: send every queued point right after this one is stored.
     */
    class EmitterConfig {
        var emitterAllP: Boolean = false
    }

    companion object {
        const val EMIT_QUEUE_SIZE = 50
    }
}
