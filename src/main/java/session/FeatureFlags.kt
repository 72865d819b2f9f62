package session

/**
 * Values of the signed-in session: accountToken is the cookie token the combo SDK last handed
 * over ("" until one arrives).
 */
object FeatureFlags {

    @JvmStatic
    var accountToken: String = ""
}
