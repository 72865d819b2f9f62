/*
 * Keeps one blurred window snapshot per activity class in a process-wide map keyed by class name,
 * so instances of the same class share one entry. refreshSnapshot drops the old entry and starts
 * an asynchronous blur of the decor view; the callback stores the result later, so getSnapshot
 * returns null until it arrives.
 */
package app.snapshot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import jp.wasabeef.blurry.Blurry

object SnapshotCache {
    private val snapshots: MutableMap<String, BitmapDrawable> = mutableMapOf()

    // Stores the blurred capture of the activity's window once it is ready
    private class SnapshotBlurCallback(
        private val activity: Activity
    ) {

        fun done(bitmap: Bitmap?) {
            // A null bitmap leaves the entry removed.
            bitmap ?: return
            snapshots[activity.javaClass.name] = BitmapDrawable(
                activity.resources, bitmap
            )
        }
    }

    fun getSnapshot(activity: Activity): BitmapDrawable? {
        val keys = activity.javaClass.name
        return snapshots[keys]
    }

    fun putSnapshot(activity: Activity, drawable: BitmapDrawable) {
        snapshots[activity.javaClass.name] = drawable
    }

    fun refreshSnapshot(activity: Activity) {
        snapshots.remove(activity.javaClass.name)
        Blurry.with(activity).radius(4).sampling(16)
            .capture(activity.window.decorView).getAsync(SnapshotBlurCallback(activity)::done)
    }

}
