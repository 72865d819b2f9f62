/*
 * Base contract for the module interfaces that extend it: app init, an Int environment code and a
 * language setter.
 */
package com.landaren.combo.interf

import android.app.Application

interface IComboModuleInterfaceRoot {
    fun init(app: Application)
    fun setEnvironment(v: Int)
    fun setLanguage(language: String)
}
