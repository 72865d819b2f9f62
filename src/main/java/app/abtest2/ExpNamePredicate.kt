/*
 * Matches a registered experiment whose name equals the given one. With isAutoFilter left true it
 * also requires an in-experiment result code, so null data never matches.
 */
package app.abtest2

import app.log.Logger
import com.landaren.sora.sdk.abtest.bean.RegisterExpBean

/**
 * 实验Name 对比
 * 通过实验Name对比判断是否是对应的实验
 */
class ExpNamePredicate(
    private val name: String,
    private val isAutoFilter: Boolean = true
) : (RegisterExpBean) -> Boolean {
    override fun invoke(expBean: RegisterExpBean): Boolean {
        val result =
            name == expBean.name && (if (isAutoFilter) expBean.data?.code?.isInExperiment() == true else true)
        Logger.debug(AbTestManager.TAG, "AbTestNameCompared:${name}对比结果：${result}")
        return result
    }
}
