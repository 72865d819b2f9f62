// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login answers with an error, as no TapTap sign-in is available.
package taplogin

interface LoginCallback<T> {
    fun onSuccess(authResult: T)
    fun onError(ex: Throwable)
    fun onCancel()
}
