/*
 * Turns an agreement screen's buttons into one call on UserAgreementHandler and its links into a
 * view intent for an agreement page. accept passes on the uid and token it is given, while
 * refuseAndDestroy passes the uid from the constructor. The answered flag is shared by both, so
 * whichever runs first wins.
 */
package com.torvinor.module.ua

import android.content.Intent
import android.net.Uri
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.openapi.ComboApplication

/**
 * The presenter of an agreement screen: its answer goes to UserAgreementHandler once, and its
 * links open the agreement pages.
 */
open class ProtocolPresenter(val interfaceId: String, private val uid: String?) : BasePresenter {
    private var answered = false

    override fun accept(uid: String?, token: String?) {
        if (answered) return
        // The flag is set before the handler is called, so a tap that arrives during onAccept or
        // onRefuse is dropped.
        answered = true
        UserAgreementHandler.instance.onAccept(true, uid, token, null, false)
    }

    override fun refuseAndDestroy() {
        if (answered) return
        answered = true
        UserAgreementHandler.instance.onRefuse(uid, null)
    }

    fun showUserAgreement() = open(1)

    fun showUserPrivacy() = open(2)

    private fun open(type: Int) {
        val url = UADomain.getAgreementUrl(
            type, UAContext.appId, UAContext.language, UAContext.channelId.toString(), UAContext.getGameBiz()
        )
        // With no current activity the link does nothing, and an activity that cannot open the URL
        // is only logged.
        val activity = ComboApplication.getCurrentActivity() ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            ComboLog.w("no page for $url", e)
        }
    }
}
