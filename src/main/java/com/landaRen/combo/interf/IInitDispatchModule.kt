/*
 * Init-time dispatch contract. Five keys name setters for language, device id, volume and
 * environment.
 */
package com.landaren.combo.interf

interface IInitDispatchModule : IComboModuleInterfaceRoot {
    object InvokeName {
        const val SET_LANGUAGE = "set_language"
        const val SET_DEVICE_ID = "set_device_id"
        const val SET_VOLUME = "set_volume"
        const val SET_ENV_AND_GAMEBIZ = "set_env_and_gamebiz"
        const val SET_ENV = "set_env"
    }

    fun setLanguageForInit(language: String?)

    fun setDeviceId(deviceId: String?)

    fun setVolume(sound: String?)

    /**
     * Takes a typed Int environment plus game biz, while setEnvironmentForInit takes the
     * environment as a nullable String.
     */
    fun setEnvironmentAndGameBizForInit(environment: Int, gameBiz: String)

    fun setEnvironmentForInit(environment: String?)

}
