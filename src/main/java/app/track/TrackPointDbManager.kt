/*
 * Stores track points in a greenDAO database and reads them back in limited batches. openDatabase
 * must run first: until it does, dao is null, so insert and deleteById do nothing, queryPoints
 * returns an empty list and countPoints returns 0. Every operation catches its exceptions, logs
 * them under TAG, and then falls back to that same empty result.
 */
package app.track

import android.content.Context
import android.util.Log
import com.landaren.sora.tracker.greendao.DaoMaster
import com.landaren.sora.tracker.greendao.DbTrackPointInfo
import com.landaren.sora.tracker.greendao.DbTrackPointInfoDao

class TrackPointDbManager {

    private val dbName = "mihoyo_track"

    private var dao: DbTrackPointInfoDao? = null

    private var helper: DaoMaster.DevOpenHelper? = null

    fun openDatabase(context: Context, name: String? = null) {
        val openHelper = DaoMaster.DevOpenHelper(
            context, name ?: dbName
        )
        dao = DaoMaster(
            openHelper.writableDb
        ).newSession().dbTrackPointInfoDao
        // When openDatabase is called again, this closes the previous helper after the new dao is
        // already built.
        helper?.close()
        helper = openHelper
    }

    fun insert(pointInfo: DbTrackPointInfo) {
        try {
            dao?.save(pointInfo)
        } catch (e: Exception) {
            Log.e(TAG, "fatal insert:", e)
        }
    }

    fun queryPoints(emmitQueueSize: Int): List<DbTrackPointInfo> {
        return try {
            dao?.let {
                it.queryBuilder().also {
                    // Caps the batch at emmitQueueSize rows, so a value of 50 returns at most 50
                    // points.
                    it.limit(emmitQueueSize)
                }.list()
            } ?: listOf<DbTrackPointInfo>()
        } catch (e: Exception) {
            Log.e(TAG, "fatal query:", e)
            listOf<DbTrackPointInfo>()
        }
    }

    fun countPoints(): Long {
        return try {
            dao?.queryBuilder()?.count() ?: 0
        } catch (e: Exception) {
            Log.e(TAG, "fatal queryTotal:", e)
            0L
        }
    }

    fun deleteById(id: Long?) {
        try {
            dao?.deleteByKey(id)
        } catch (e: Exception) {
            Log.e(TAG, "fatal delete:$e")
        }
    }

    companion object {
        private const val TAG = "TrackPointDbManager"
    }
}
