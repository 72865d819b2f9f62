/*
 * Runtime exception that carries a mutable numeric error code and an optional description.
 */
package hotfix

open class HotfixException : RuntimeException() {

    // 错误码
    var code = 0
    // 错误码描述
    var describle: String? = null

}
