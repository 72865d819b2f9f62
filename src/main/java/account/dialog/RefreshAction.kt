package account.dialog

/**
 * Reloads the [WebDialog] that holds the given handler.
 */
class RefreshAction(val owner: WebDialog.RefreshHandler) : () -> Unit {
    override fun invoke() {
        // Reloads the handler's parent dialog, not the handler itself.
        WebDialog.reload(owner.parent)
    }
}
