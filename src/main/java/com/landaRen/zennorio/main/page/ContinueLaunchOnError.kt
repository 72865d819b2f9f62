/*
 * Error callback that ignores the throwable and runs the continue-launch action anyway.
 */
package com.landaren.zennorio.main.page

class ContinueLaunchOnError(private val continueLaunch: Function0<Any>) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        this.continueLaunch()
    }
}
