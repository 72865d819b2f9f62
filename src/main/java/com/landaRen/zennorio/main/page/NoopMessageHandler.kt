/*
 * Message callback that ignores its code and text; given to ApiExceptionHandler for the
 * cookie-token request.
 */
package com.landaren.zennorio.main.page

object NoopMessageHandler : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        // Nothing to do
    }
}
