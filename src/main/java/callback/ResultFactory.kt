/*
 * Declares a factory contract: create takes a code and a five-field builder lambda, both yielding
 * BackHandlingActivity.
 */
package callback

import app.dialog2.BackHandlingActivity

interface ResultFactory{
    fun create(code: Int, block: (isCancel:Boolean, message:String, thirdServiceToken:String, loginData:String, logoutData:String) -> BackHandlingActivity): BackHandlingActivity
}
