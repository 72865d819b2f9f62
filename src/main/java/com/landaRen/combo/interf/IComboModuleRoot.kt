/*
 * Declares the two setup calls a combo module root must provide.
 */
package com.landaren.combo.interf

interface IComboModuleRoot {
	fun init()
	fun setEnv()
}
