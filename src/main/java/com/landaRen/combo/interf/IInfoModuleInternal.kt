/*
 * Internal info contract that adds a Boolean read of the webview animation flag.
 */
package com.landaren.combo.interf

internal interface IInfoModuleInternal: IInfoModule {
    fun getWebviewAnimationEnable(): Boolean

}
