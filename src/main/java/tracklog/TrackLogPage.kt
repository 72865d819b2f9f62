/*
 * Fills the track log page once, at construction: each stored point becomes a line with its
 * recording time and event name, followed by its JSON, with a blank line between points.
 */
package tracklog

import android.content.Context
import android.text.format.DateFormat
import android.widget.TextView
import app.debug.dialog.DebugTools
import app.wolf.BaseWolfPage
import com.landaRen.cloudgames.ys.R

/** The debug panel's track log page: the stored track points, newest first. */
class TrackLogPage(context: Context) : BaseWolfPage(context) {

    init {
        DebugTools.queryAllTrackInfos { infos ->
            findViewById<TextView>(R.id.tvTrackLog).text = infos.joinToString("\n\n") {
                "${DateFormat.format("yyyy-MM-dd HH:mm:ss", it.time)} ${it.eventName}\n${it.content}"
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.wolf_page_track_log
}
