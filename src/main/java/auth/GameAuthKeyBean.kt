/*
 * Response wrapper pairing the auth key Data with a message and a return code.
 */
package auth

data class GameAuthKeyBean constructor(
  val data: Data,
  val message: String,
  val retcode: Int
) {

}
