/*
 * Holds one report record (app id, patch strategy id, time, step, channel and app version) with
 * hand-written equals, hashCode and toString that replace the ones a data class would generate.
 * Each of the three first asks the shared m__m director whether its own index (15, 14 or 13) is
 * redirected, and if so returns the dispatched result instead.
 */
package com.landaren.zennorio.cn.patch.bean

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

data class ReportPatchStrategyData(
    val app_id: Int,
    val patch_strategy_id: Int,
    val time: Long,
    val step: Int,
    val channel: String,
    val app_version:String
) {

    /**
     * Shared by all instances, so setting it once redirects the calls of every record.
     */
    companion object {
        // Hotfix hook: when set, calls may be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun equals(other: Any?): Boolean {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector?.isRedirect("-36ee94b3", 15)==true) {
            return runtimeDirector?.invocationDispatch("-36ee94b3", 15,this, other)as Boolean
        }
        // Two records are equal only when all six properties match; channel and app_version are
        // compared by string equality, not identity.
        if(this === other) return true
        if(other is ReportPatchStrategyData){
            if(app_id == other.app_id
                && patch_strategy_id == other.patch_strategy_id
                && time == other.time
                && step == other.step
                && channel == other.channel
                && app_version == other.app_version
            ){
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector?.isRedirect("-36ee94b3", 14)==true) {
            return runtimeDirector?.invocationDispatch("-36ee94b3", 14,this, *EmptyArgs.EMPTY)as Int
        }
        // Folds in the same six properties that equals compares, each with a factor of 31, so
        // equal records get equal hashes; e.g. app_id 1 and patch_strategy_id 2 give 31*1+2 = 33
        // before time is added.
        var result = app_id
        result = 31 * result + patch_strategy_id
        result = 31 * result + time.hashCode()
        result = 31 * result + step
        result = 31 * result + channel.hashCode()
        result = 31 * result + app_version.hashCode()
        return result
    }

    override fun toString(): String {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector?.isRedirect("-36ee94b3", 13)==true) {
            return runtimeDirector?.invocationDispatch("-36ee94b3", 13,this, *EmptyArgs.EMPTY)as String
        }
        return "ReportPatchStrategyData(app_id=$app_id, patch_strategy_id=$patch_strategy_id, time=$time, step=$step, channel=$channel, app_version=$app_version)"
    }


}
