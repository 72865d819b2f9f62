/*
 * Groups integer result codes as compile-time constants, each named after its own value.
 */
package app.component

object ResultCodes {
    const val CODE_1001: Int = 1001

    const val CODE_1002: Int = 1002

    const val CODE_1003: Int = 1003

    const val CODE_1005: Int = 1005

    const val CODE_1006: Int = 1006

}
