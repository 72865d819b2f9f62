/*
 * Auth key payload: the key string, its version and a sign type.
 */
package auth

data class Data constructor(
  val authkey: String,
  val authkey_ver: Int,
  val sign_type: Int
)
