/*
 * Internal notice contract that adds server, picture, volume, level, logout and URL calls, mostly
 * fed nullable strings.
 */
package com.landaren.combo.interf

internal interface INoticeInternal: INoticeModule {

    fun setServerID(params: String?)

    fun setPicSwitch(params: String?)

    fun setVolume(params: String?)

    fun levelUp(params: String?)

    fun logout()

    fun setUrls(params: String?)
}
