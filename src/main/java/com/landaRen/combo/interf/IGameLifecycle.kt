/*
 * Game lifecycle hooks: init start, init success, entry with user id and region, and exit.
 */
package com.landaren.combo.interf

interface IGameLifecycle {

    fun onGameInitStart()

    fun onGameInitSuccess()

    fun onGameEnter(userId: String, region: String)

    fun onGameExit()
}
