/*
 * Default reporting only writes each event's JSON to the info log.
 */
package report

import android.util.Log

//上传服务器的数据
interface UploadReporter {
    fun reportUploadData(eventJson: String) {
        Log.i("reportUploadData", "event is $eventJson")
    }
}
