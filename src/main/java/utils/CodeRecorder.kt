package utils

import app.h5log.H5LogReporter
import com.landaren.zennorio.commonlib.manager.ObrevoStep

/**
 * Records the codes the streaming SDK reports while a game streams (startGameInfo code 6134):
 * each is sent to the log server as a step of the session, an error code as a game error.
 */
object CodeRecorder {

    fun record(code: String, isError: Boolean) {
        H5LogReporter.getInstance().reportStep(
            "obrevo",
            mutableMapOf(),
            if (isError) ObrevoStep.OBREVO_GAME_ERROR else ObrevoStep.START_GAME,
            "sdk_code:$code"
        )
    }
}
