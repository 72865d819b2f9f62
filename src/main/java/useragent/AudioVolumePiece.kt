/*
 * Reports the current media-stream volume as the "audio_volume" piece, given as the raw stream
 * index rather than a percentage.
 */
package useragent

import android.content.Context
import android.media.AudioManager
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "audio_volume"
)
class AudioVolumePiece : InfoCollector {
    override val name: String
        get() = "audio_volume"

    /** The media stream's volume. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // If the service lookup returns no AudioManager, the chain yields null without
            // throwing; other failures land in the catch below.
            value = (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toString()
        } catch (e: Exception) {
            TrackLog.error("AudioVolumePiece failed for exception: ${e.message}")
        }
        return value
    }
}
