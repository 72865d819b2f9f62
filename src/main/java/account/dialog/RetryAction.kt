package account.dialog

/**
 * Reloads the owning [WebDialog].
 */
class RetryAction(val owner: WebDialog) : () -> Unit {
    /**
     * Implements the no-argument function type, so it works as a plain callback.
     */
    override fun invoke() {
        WebDialog.reload(owner)
    }
}
