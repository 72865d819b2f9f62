package com.landaren.combo.interf

/**
 * The team voice module: besides the game lifecycle, the game can pause and resume the audio
 * streams, and quitting the game releases the voice engine.
 */
interface IVoxModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {

    fun pause()

    fun resume()

    fun quitGame()

    fun onGameReconnection()
}
