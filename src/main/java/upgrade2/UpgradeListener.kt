/*
 * Callback contract for upgrade checks: latest release, red dot, report result and failure. It
 * also holds small ValueHolder wrappers for an upgrade callback or a report strategy. The two
 * holders with values expose them through getters that first ask a RuntimeDirector kept in a
 * static m__m field. If it reports a redirect for the getter's key, the value comes from
 * invocationDispatch; if m__m is null or reports no redirect, the stored field is returned.
 */
package upgrade2

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.upgrade.entities.LatestReleaseBean
import com.landaren.zennorio.upgrade.entities.ReportStrategyVoBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.page.lifecycle.ValueHolder
import app.upgrade.UpgradeCallback

interface UpgradeListener {

    fun setLatestRelease(bean: LatestReleaseBean, callback: UpgradeCallback?)

    fun setRedDot(bean: LatestReleaseBean)

    fun onReportResult(bean: BaseBean<Any?>)

    fun onCheckFailed(callback: UpgradeCallback?)

    /**
     * callback is a public JvmField, so reading it directly skips the redirect check that
     * upgradeCallback applies.
     */
    class CallbackHolder(@JvmField val callback: UpgradeCallback?) : ValueHolder {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
        val upgradeCallback: UpgradeCallback?
            get() {
                // a hotfix patch may redirect this getter
                val runtimeDirector = m__m
                // If the dispatched result is not an UpgradeCallback or null, the cast throws
                // ClassCastException.
                return if (runtimeDirector?.isRedirect("5ae7f7f5", 0) == true) {
                    runtimeDirector.invocationDispatch("5ae7f7f5", 0, this, EmptyArgs.EMPTY) as UpgradeCallback?
                } else {
                    callback
                }
            }
    }

    /**
     * Carries no value, unlike CallbackHolder.
     */
    class NoopCallbackHolder : ValueHolder

    class ReportStrategyHolder(@JvmField val reportStrategyVoBean: ReportStrategyVoBean) : ValueHolder {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        val reportStrategy: ReportStrategyVoBean
            get() {
                // a hotfix patch may redirect this getter
                val runtimeDirector = m__m
                return if (runtimeDirector?.isRedirect("7a1eb4bc", 0) == true) {
                    // A null or wrongly typed dispatch result fails here, since the cast target is
                    // non-null.
                    runtimeDirector.invocationDispatch("7a1eb4bc", 0, this, EmptyArgs.EMPTY) as ReportStrategyVoBean
                } else {
                    reportStrategyVoBean
                }
            }
    }

    class NoopReleaseHolder : ValueHolder {
    }
}
