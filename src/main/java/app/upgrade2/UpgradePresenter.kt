/*
 * Routes holder objects passed to setStatusListener into three remote calls on a lazily built
 * UpgradeRepository, then hands each result to the UpgradeListener given at construction. A
 * CallbackHolder starts a release check, a ReportStrategyHolder sends a strategy report, and a
 * NoopReleaseHolder fetches the release only to set the red dot. Each request passes through
 * AppUtils.applySchedulers before subscribing, and errors go to an ApiErrorHandler.
 */
package app.upgrade2

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.upgrade.entities.LatestReleaseBean
import com.landaren.zennorio.upgrade.entities.ReportStrategyVoBean
import app.cloud.ApiErrorHandler
import app.page.lifecycle.StatusProvider
import app.page.lifecycle.ValueHolder
import app.upgrade.UpgradeCallback
import app.util4.AppUtils
import upgrade2.UpgradeListener
import upgrade.UpgradeRepository

class UpgradePresenter(private val protocol: UpgradeListener) : StatusProvider {
    val model: UpgradeRepository by lazy {
        UpgradeRepository()
    }

    override fun setStatusListener(action: ValueHolder) {
        // Holders of any other type are ignored, and no request is made.
        if (action is UpgradeListener.CallbackHolder) {
            checkUpgrade(action.callback)
        } else if (action is UpgradeListener.ReportStrategyHolder) {
            reportStrategy(action.reportStrategy)
        } else if (action is UpgradeListener.NoopReleaseHolder) {
            showUpgrade()
        }
    }

    /**
     * 检测是否要升级应用
     */
    fun checkUpgrade(callback: UpgradeCallback?) {
        // If getLatestRelease returns null, the safe calls skip subscribing, so neither listener
        // method runs and the callback is never notified.
        model.getLatestRelease()?.let { AppUtils.applySchedulers(it) }?.subscribe({
            getProtocol().setLatestRelease(it, callback)
        }, ApiErrorHandler(false, false) { _, _ ->
            getProtocol().onCheckFailed(callback)
        })
    }

    //展示版本升级
    fun showUpgrade() {
        model.getLatestRelease()?.let { AppUtils.applySchedulers(it) }?.subscribe({
            getProtocol().setRedDot(it)
        }, ApiErrorHandler())
    }

    fun reportStrategy(reportStrategyVoBean: ReportStrategyVoBean) {
        model.reportStrategy(reportStrategyVoBean)?.let { AppUtils.applySchedulers(it) }?.subscribe({
            getProtocol().onReportResult(it)
        }, ApiErrorHandler())
    }

    fun getProtocol(): UpgradeListener = protocol
}
