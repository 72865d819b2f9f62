/*
 * Success callback that ignores both string arguments and runs the continue-launch action.
 */
package com.landaren.zennorio.main.page

class ContinueLaunchOnSuccess(private val continueLaunch: Function0<Any>) : Function2<String, String, Unit> {
    override fun invoke(p1: String, p2: String) {
        this.continueLaunch()
    }
}
