/*
 * Callback contract for upgrade check events: dialog shown, result, skipped, failed and finished.
 */
package app.upgrade

/**
 * 升级回调
 */
interface UpgradeCallback {

    fun onShown()

    fun onResult(result: Boolean)

    /**
     * 跳过升级
     */
    fun onSkipped()

    fun onFailed()

    fun onFinished()

}
