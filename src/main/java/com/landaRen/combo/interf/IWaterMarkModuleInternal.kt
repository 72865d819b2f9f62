/*
 * Adds internal calls that apply or remove the watermark on a given window.
 */
package com.landaren.combo.interf

import android.view.Window

public interface IWaterMarkModuleInternal: IWaterMarkModule{
    public fun coverWaterMark(window: Window)
    public fun removeWaterMark(window: Window)
}
