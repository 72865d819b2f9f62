/*
 * Presenter for BindEmailDoublePwdActivity with no logic of its own; each instance pairs the
 * activity with a new BindEmailDoublePwdModel.
 */
package com.landaRen.sdk.platform.module.bind

import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter

class BindEmailDoublePwdPresenter : BaseMvpPresenter<BindEmailDoublePwdActivity, BindEmailDoublePwdModel> {
    constructor(activity : BindEmailDoublePwdActivity) : super(activity, BindEmailDoublePwdModel())
}
