/*
 * Adds internal controls to the agreement module: token-based display, skip and enable flags,
 * hiding, and a data reporter.
 */
package com.landaren.combo.interf

public interface IUAModuleInternal: IUAModule{
    /**
     * ua弹窗
     * @param token
     * @param params 回调
     */
    public fun showWithToken(token: String, params: IUAModule.IUACallback)


    public fun setSkipFlag(skip: Boolean)

    public fun setDataReporter(callback: (Boolean, Boolean, Any?) -> Unit)

    public fun setEnable(enable: Boolean)

    public fun hide()
}
