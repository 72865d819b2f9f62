/*
 * Request holding a game biz and an auth app id, both copied from the constructor.
 */
package auth

class AuthKeyRequest constructor(
  game_biz: String,
  auth_appid: String
) {

  var game_biz: String = ""

  var auth_appid: String = ""
  init {
    this.game_biz = game_biz
    this.auth_appid = auth_appid
  }

}
