/*
 * Matches a registered experiment by numeric id, using debugId or releaseId according to
 * AbTestManager.isDebug. By default it also requires the result code to report in-experiment.
 */
package app.abtest2

import app.log.Logger
import com.landaren.sora.sdk.abtest.bean.RegisterExpBean

/**
 * 实验Id 对比
 * 通过实验Id对比判断是否是对应的实验
 */
class ExpIdPredicate(private val id: Int, private val isAutoFilter: Boolean = true) :
    (RegisterExpBean) -> Boolean {
    override fun invoke(expBean: RegisterExpBean): Boolean {
        val currentId = if (AbTestManager.isDebug) expBean.debugId else expBean.releaseId
        val result =
            currentId == id && (if (isAutoFilter) expBean.data?.code?.isInExperiment() == true else true)
        Logger.debug(AbTestManager.TAG, "AbTestIdCompared:${id}对比结果：${result}")
        return result
    }
}
