/*
 * Immutable pairing of a GME event type with the Intent carrying its extras.
 */
package com.torvinor.module.voice.impl.message

import android.content.Intent
import com.gme.TMG.ITMGContext

data class GMEVoiceEvent(
    val type: ITMGContext.ITMG_MAIN_EVENT_TYPE,
    val data: Intent
)
