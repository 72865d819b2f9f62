/*
 * Passes the given interface id to the base presenter, adding nothing else.
 */
package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub

class CommonPresenter(currentInterfaceId: String) : BaseInterfacePresenterWithOutSub(currentInterfaceId)
