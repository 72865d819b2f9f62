/*
 * Hosts a phone-binding screen inside an SdkActivity. The constructor builds a BindPhoneLayout,
 * installs it as content, and wires its actions to the presenter that getPresenter returns. The
 * uid and token come from the launching intent and are captured by the listeners: a code request
 * sends mobile, uid and token, while the bind sends mobile, captcha and uid. Close and back report
 * failure to BindManager's bindSafePhoneCallback, when one is set, and finish the host. Each
 * method first checks a hotfix director, which can take over the call by its index.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

@Deprecated("使用plugin ui重构")
class BindSafePhoneActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindSafePhonePresenter>(sdkActivity) {
    /**
     * Assigned once in init and never reassigned; getMLayout returns it unless the director
     * redirects index 0.
     */
    private val mLayout: BindPhoneLayout

    /**
     * Supplies the presenter for the MVP base class; a redirected index 1 result is cast, so a
     * patch must return a BindSafePhonePresenter or the cast throws.
     */
    override fun getPresenter(): BindSafePhonePresenter {
        m__m?.let { rd ->
            if (rd.isRedirect(1)) {
                return rd.invocationDispatch(1, this, EmptyArgs.EMPTY) as BindSafePhonePresenter }
        }
        return BindSafePhonePresenter(this)
    }

    fun getMLayout(): BindPhoneLayout {
        m__m?.let { rd ->
            if (rd.isRedirect(0)) {
                return rd.invocationDispatch(0, this, EmptyArgs.EMPTY) as BindPhoneLayout }
        }
        return mLayout
    }

    /**
     * mLayout is a val with no initializer, so it must be assigned here, with the localized title
     * and button text, before any listener or setContentView uses it.
     */
    init {
        val title = MDKTools.getString("login_bind_mobile")
        val buttonStr = MDKTools.getString("enter_game")
        mLayout = BindPhoneLayout(sdkActivity, title, true, false, buttonStr)

        MDKInternalTracker.traceVerify(2, 8)
        // getStringExtra yields null when the extra is missing, so uid and token may be null and
        // are passed on unchanged.
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")
        sdkActivity.setContentView(mLayout)
        // Each listener object has its own m__m field, separate from the companion's, so a patch
        // can redirect listener callbacks apart from the activity's methods.
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onCaptcha(mobile: String?) {
                m__m?.let { rd ->
                    if (rd.isRedirect(1)) {
                        rd.invocationDispatch(1, this, arrayOf<Any?>(mobile))
                        return
                    }
                }
                // The token is passed only for the code request; onEnterGame below sends uid
                // without it.
                mPresenter.getCaptcha(mobile, uid, token)
            }

            override fun onEnterGame(mobile: String?, captcha: String?) {
                m__m?.let { rd ->
                    if (rd.isRedirect(0)) {
                        rd.invocationDispatch(0, this, arrayOf(mobile, captcha))
                        return
                    }
                }
                mPresenter.bind(mobile, captcha, uid)
            }
        })
        mLayout.setCloseOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                m__m?.let { rd ->
                    if (rd.isRedirect(0)) {
                        rd.invocationDispatch(0, this, arrayOf<Any?>(v))
                        return
                    }
                }
                // A missing callback is skipped, but the host still finishes, so close always ends
                // the screen unless redirected.
                val callback: BindSafePhoneCallback? = BindManager.getInstance().bindSafePhoneCallback
                if (callback != null) {
                    callback.onFailed()
                }
                mSdkActivity.finish()
            }
        })
        mLayout.setBackOnClickListener(object : View.OnClickListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                m__m?.let { rd ->
                    if (rd.isRedirect(0)) {
                        rd.invocationDispatch(0, this, arrayOf<Any?>(v))
                        return
                    }
                }
                // Back behaves exactly like close: failure is reported if a callback is
                // registered, then the host finishes.
                val callback: BindSafePhoneCallback? = BindManager.getInstance().bindSafePhoneCallback
                if (callback != null) {
                    callback.onFailed()
                }
                mSdkActivity.finish()
            }
        })
    }

    /**
     * Index 0 is getMLayout and index 1 is getPresenter; while this is null, the plain bodies run.
     */
    companion object {
        // Set by the hotfix runtime to redirect calls to patches
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
