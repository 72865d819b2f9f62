/*
 * Unchecked exception that pairs an API error code with a message, which also becomes the
 * RuntimeException message.
 */
package app.error

class ApiException(
    val errorCode: Int,
    val errorMessage: String = "",
    val passErrorCode: Int = 0
) : RuntimeException(errorMessage)
