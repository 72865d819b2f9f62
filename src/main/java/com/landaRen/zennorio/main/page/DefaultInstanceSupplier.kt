/*
 * Supplies a GameLoginCall: a new instance on each normal call, or the redirected dispatch's
 * result.
 */
package com.landaren.zennorio.main.page

import app.cloud.GameLoginCall
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object DefaultInstanceSupplier : Function0<GameLoginCall> {
	
	override fun invoke(): GameLoginCall {
		val runtimeDirector = runtimeDirector
		if (runtimeDirector != null && runtimeDirector.isRedirect("6084300", 0)) {
			// This cast throws if the dispatch returns anything that is not a GameLoginCall.
			return runtimeDirector.invocationDispatch("6084300", 0, this, *EmptyArgs.EMPTY)
					as GameLoginCall
		}
		return GameLoginCall()
	}
	
	var runtimeDirector: RuntimeDirector? = null
}
