/*
 * Checks that a track point stays stored until an upload succeeds. A fake uploader records each
 * batch's action names, answers success or failure as told, and counts down a latch on every call.
 * The first upload fails. Then success is switched on and a flush is made. The test polls the
 * emitter's database until it is empty.
 */
package app.config

import app.track.TrackPointDbManager
import app.tracking.TrackPointUploader
import com.landaren.sora.tracker.entities.LogInfo
import com.landaren.sora.tracker.entities.TrackPointInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventEmitterTest {
    /**
     * `succeed` and `latch` are vars so the test can change the outcome and rearm the wait between
     * uploads.
     */
    private class Uploader(var succeed: Boolean) : TrackPointUploader() {
        val batches = mutableListOf<List<String>>()
        var latch = CountDownLatch(1)
        override fun upload(trackPoints: List<TrackPointInfo>, callback: UploadCallback) {
            batches.add(trackPoints.map { it.logInfo!!.actionName })
            if (succeed) callback.onSuccess() else callback.onFailure()
            // Counted down after the batch is stored and the callback is made, so a released await
            // always sees that batch.
            latch.countDown()
        }
    }

    private fun point(name: String) = TrackPointInfo(eventTime = "1", logInfo = LogInfo(1, name, mapOf("k" to "v")))

    @Test
    fun pointsStayQueuedUntilAnUploadSucceeds() {
        val app = RuntimeEnvironment.getApplication()
        val uploader = Uploader(succeed = false)
        val emitter = EventEmitter(app, uploader, "track_test")
        // With emitterAllP set, emit alone brings an upload, with no flush, which the latch then
        // waits for.
        emitter.emit(point("a"), EventEmitter.EmitterConfig().apply { emitterAllP = true })
        assertEquals(true, uploader.latch.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("a"), uploader.batches.last())

        // After the failure the point must still be queued, since the flush sends "a" again.
        uploader.succeed = true
        uploader.latch = CountDownLatch(1)
        emitter.flush()
        assertEquals(true, uploader.latch.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("a"), uploader.batches.last())
        // Opens the same "track_test" database. Deletion can lag the success callback, so the
        // count is polled for up to a minute.
        val db = TrackPointDbManager().apply { openDatabase(app, "track_test") }
        val deadline = System.currentTimeMillis() + 60_000
        while (db.countPoints() > 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(0L, db.countPoints())
    }
}
