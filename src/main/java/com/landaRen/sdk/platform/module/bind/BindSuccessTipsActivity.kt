/*
 * Shows the screen that confirms a successful bind and returns the bound account data to
 * BindManager. On construction it reads guest_id, aid, token and phone from the intent and shows
 * the layout with formatted text. Both the button and the close control finish the activity and
 * pass guestId, aid and token to BindManager's callback. Back presses are always intercepted
 * unless redirected.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * @suppress
 */
class BindSuccessTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity) {
    val mLayout: GuestBindTipsLayout
    /**
     * Filled from the intent in init; a missing extra leaves an empty string, so the callback
     * never gets null.
     */
    var guestId: String = ""
    var aid: String = ""
    var token: String = ""

    override fun interceptBackPressed(): Boolean {
        // Without a redirect this returns true for every back press.
        return if (runtimeDirector?.isRedirect(7) == true) {
            runtimeDirector?.invocationDispatch(7, this, EmptyArgs.EMPTY) as Boolean
        } else true
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    init {
        mLayout = GuestBindTipsLayout(sdkActivity)
        guestId = intent.getStringExtra("guest_id") ?: ""
        aid = intent.getStringExtra("aid") ?: ""
        token = intent.getStringExtra("token") ?: ""
        sdkActivity.setContentView(mLayout)
        // The phone extra may be null and is passed to safeFormat as it is.
        mLayout.setTipsText(
            StringUtils.safeFormat(
                MDKTools.getString("tips_bind_success"),
                intent.getStringExtra("phone")
            )
        )
        mLayout.setButtonText(MDKTools.getString("tips_ok"))

        mLayout.setClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Both listeners check index 0 and pass the listener object, not the activity, as
                // the dispatch target.
                if (runtimeDirector?.isRedirect(0) == true) {
                    runtimeDirector?.invocationDispatch(0, this, arrayOf(view))
                } else {
                    // Here the activity finishes before the callback; the close listener below
                    // does these two steps in the opposite order.
                    mSdkActivity.finish()
                    BindManager.getInstance().callback(guestId, aid, token)
                }
            }
        })

        mLayout.setCloseListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (runtimeDirector?.isRedirect(0) == true) {
                    runtimeDirector?.invocationDispatch(0, this, arrayOf(view))
                } else {
                    BindManager.getInstance().callback(guestId, aid, token)
                    mSdkActivity.finish()
                }
            }
        })
    }
}
