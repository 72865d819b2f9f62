package com.torvinor.support.base.info

/**
 * 用来初始化sdk必要的信息
 * @property game String 游戏
 * @property gameBiz String 游戏的biz 不是gameId！
 * @property gameVersion String 游戏版本
 * @property domainPrefix String 域名前缀
 * @property language String 标准语言代码
 * @property deviceId String 设备唯一标识码
 * @property accountId String 账号ID
 */
data class CallerInfo(
        internal var game: String,
        internal var gameBiz: String,
        var gameVersion: String,
        internal var domainPrefix : String,
        var language : String,
        internal var deviceId : String,
        var accountId: String,
) {
    // 对外公开的设置入口，属性本身的访问器仅模块内可见
    fun setDeviceId(deviceId: String) {
        // Every constructor property feeds the generated equals and hashCode, so changing one
        // through these setters breaks lookups while the instance sits in a hash-based set or map.
        this.deviceId = deviceId
    }

    fun setGame(game: String) {
        this.game = game
    }

    fun setGameBiz(gameBiz: String) {
        this.gameBiz = gameBiz
    }

    fun setDomainPrefix(domainPrefix: String) {
        this.domainPrefix = domainPrefix
    }
}
