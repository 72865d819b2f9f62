/*
 * Adds a volume setting to the in-game web view module.
 */
package com.landaren.combo.interf

interface IWebViewModuleInternal : IWebViewModule {
    fun setWebViewVolume(volume: Int)
}
