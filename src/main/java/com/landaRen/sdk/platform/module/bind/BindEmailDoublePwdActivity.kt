/*
 * Runs the email bind screen that shows a BindEmailLayout with a fixed notice and pairs it with
 * BindEmailDoublePwdPresenter. The constructor builds and installs the layout straight away, so
 * mLayout is ready before the base class or presenter can touch it. Both overrides first ask the
 * companion runtimeDirector whether their index is redirected, and if it is they return whatever
 * invocationDispatch yields, cast to the declared type.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class BindEmailDoublePwdActivity : BaseMvpActivity<BindEmailDoublePwdPresenter?> {
    @JvmField
    val mLayout : BindEmailLayout
    constructor(sdkActivity : SdkActivity, intent : Intent) : super(sdkActivity) {
        mLayout = BindEmailLayout(sdkActivity, 3, true, false)
        sdkActivity.setContentView(mLayout)
        // The notice is set after setContentView, so the text goes onto the layout that is already
        // installed.
        mLayout.setNoticeText("您正在绑定的邮箱账号：user@mail.example")
    }

    override fun getPresenter(): BindEmailDoublePwdPresenter {
        // Index 0 belongs to this method; when no redirect applies, every call builds a new
        // presenter around this activity.
        return (if (runtimeDirector?.isRedirect(0) == true) runtimeDirector?.invocationDispatch(0, this, emptyArray<Any>()) else BindEmailDoublePwdPresenter(
                this)) as BindEmailDoublePwdPresenter
    }

    /**
     * The back target is the email bind page BindEmailActivity, named by its class name.
     */
    override fun getBackModel(): String {
        return (if (runtimeDirector?.isRedirect(
                        1
                ) == true
        ) runtimeDirector?.invocationDispatch(
                1,
                this,
                emptyArray<Any>()
        ) else "com.landaRen.sdk.platform.module.bind.BindEmailActivity") as String
    }

    companion object {
        @JvmField
        var runtimeDirector : RuntimeDirector? = null
    }
}
