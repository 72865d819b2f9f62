/*
 * Translates GME events into the report categories, error text and error codes that the shared
 * report processor base class consumes, tagged as the GME SDK type. The outcome of each event is
 * read from the result extra of its Intent, where zero means success.
 */
package com.torvinor.module.voice.impl.message

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.voice.api.IVoiceSDKContext
import com.torvinor.module.voice.api.VoiceSDKType
import com.torvinor.module.voice.utils.eventreport.AbstractEventReportProcessor
import com.torvinor.module.voice.utils.eventreport.ReportType
import com.gme.TMG.ITMGContext

class GMEEventReporter(context: IVoiceSDKContext) : AbstractEventReportProcessor<GMEVoiceEvent>(context) {

    companion object {
        const val TAG = "GMEEventReporter"
    }

    override fun getSDKType(): VoiceSDKType {
        return VoiceSDKType.GME_SDK
    }

    override fun getReportType(event: GMEVoiceEvent): ReportType {
        return try {
            when (event.type) {
                ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ENTER_ROOM -> {
                    // A missing result defaults to -1 here, so an enter-room event without one
                    // counts as a failure; the other cases below default to 0 and count as
                    // success.
                    val result = event.data.getIntExtra(GmeVoiceMessageCenter.EVENT_RESULT, -1)
                    if (result == 0) ReportType.ENTER_ROOM_SUCCESS else ReportType.ENTER_ROOM_FAILURE
                }
                ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_EXIT_ROOM ->
                    if (event.data.getIntExtra(GmeVoiceMessageCenter.EVENT_RESULT, 0) == 0) ReportType.EXIT_ROOM else ReportType.NONE
                ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_SWITCH_ROOM ->
                    if (event.data.getIntExtra(GmeVoiceMessageCenter.EVENT_RESULT, 0) == 0) ReportType.SWITCH_ROOM_SUCCESS else ReportType.SWITCH_ROOM_FAILURE
                // A disconnect with result 0 is reported as a room exit; a nonzero result yields
                // no report.
                ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_ROOM_DISCONNECT -> {
                    if (event.data.getIntExtra(GmeVoiceMessageCenter.EVENT_RESULT, 0) == 0) ReportType.EXIT_ROOM else ReportType.NONE
                }
                ITMGContext.ITMG_MAIN_EVENT_TYPE.ITMG_MAIN_EVENT_TYPE_RECONNECT_SUCCESS -> {
                    if (event.data.getIntExtra(GmeVoiceMessageCenter.EVENT_RESULT, 0) == 0) ReportType.RECONNECT_SUCCESS else ReportType.NONE
                }
                else -> ReportType.NONE
            }
        } catch (t: Throwable) {
            ComboLog.w("GMEEventReporter getReportType failure", t)
            ReportType.NONE
        }
    }

    override fun getErrorInfo(event: GMEVoiceEvent): String {
        return event.data.getStringExtra(GmeVoiceMessageCenter.EVENT_ERROR) ?: ""
    }

    override fun getErrorCode(event: GMEVoiceEvent): Int {
        // Returns -1 when the result extra is absent.
        return event.data.getIntExtra(GmeVoiceMessageCenter.EVENT_RESULT, -1)
    }
}
