/*
 * Singleton delegate that wraps each SDK event type and Intent payload in a GMEVoiceEvent and
 * passes it to messageCenter; while that is null, events are dropped.
 */
package com.torvinor.module.voice.impl.gme

import android.content.Intent
import com.torvinor.module.voice.impl.message.GMEVoiceEvent
import com.torvinor.module.voice.impl.message.GmeVoiceMessageCenter
import com.gme.TMG.ITMGContext

object TMGDelegate : ITMGContext.ITMGDelegate() {

    var messageCenter: GmeVoiceMessageCenter? = null

    override fun OnEvent(type: ITMGContext.ITMG_MAIN_EVENT_TYPE, data: Intent) {
        messageCenter?.notify(
            GMEVoiceEvent(
                type = type,
                data = data
            )
        )
    }
}
