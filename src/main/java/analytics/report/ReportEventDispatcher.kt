/*
 * Sends events by two routes: dispatch writes the event JSON to the Reporter under the common
 * category, and dispatchEncrypted posts it at once through RequestManager. The constructor
 * registers that category with the Reporter, so an instance must be created before dispatch is
 * used.
 */
package analytics.report

import android.content.Context
import app.component.BaseComponent
import app.network.RequestManager
import com.landaren.astrolabe.core.common.Params
import org.json.JSONArray
import sdk.shenhe.Reporter
import sdk.shenhe.ShenHeConfig

class ReportEventDispatcher(context: Context) : EventDispatcher {
    private val uploader = RequestManager.instance

    /**
     * The report URL is fixed from baseUrl at construction, whereas dispatchEncrypted reads the
     * event target's URL on every call.
     */
    init {
        val shenHe = Reporter.instance
        val builder = ShenHeConfig.Builder()
        builder.area = Params.App.area
        builder.reportUrl = "${ReportTarget.ReportEnvironment.baseUrl}apm/dataUpload"
        shenHe.register(
            context,
            COMMON_CATEGORY,
            builder.build()
        )
    }

    override fun dispatch(plugin: BaseComponent, event: BaseEvent) {
        // A null from toJson, after a build error, means nothing is written.
        event.toJson()?.let {
            Reporter.instance.write(COMMON_CATEGORY, it.toString(), true)
        }
    }

    override fun dispatchEncrypted(plugin: BaseComponent, event: BaseEvent) {
        event.toJson()?.also {
            // The single event is wrapped in a one-element JSONArray before posting, and the
            // event's own callback, which may be null, receives the result.
            val jso = JSONArray()
            jso.put(it)
            uploader.requestV2(event.getUploadUrl(), jso, event.baseCallback)
        }
    }

    companion object {
        private const val TAG = "ReportEventDispatch"
        const val COMMON_CATEGORY = "common"
    }
}
