/*
 * Declares two hooks, each receiving an ACCConfigData instance.
 */
package com.landaren.astrolabe.core.callback

import com.landaren.astrolabe.core.info.ACCConfigData

interface IACCConfigCallback {

    fun onInvokeInitConfig(configData: ACCConfigData)

    fun onInvokeRefreshConfig(configData: ACCConfigData)

}
