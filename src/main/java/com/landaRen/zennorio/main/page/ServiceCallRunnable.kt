/*
 * Runnable that asks RemindManager for notifications unless the hotfix director redirects it. As a
 * singleton, the same instance is shared by every caller.
 */
package com.landaren.zennorio.main.page

import app.event.RemindManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object ServiceCallRunnable : Runnable {
	
	override fun run() {
		val runtimeDirector = runtimeDirector
		if (runtimeDirector != null && runtimeDirector.isRedirect("-62460f4a", 0)) {
			runtimeDirector.invocationDispatch("-62460f4a", 0, this, *EmptyArgs.EMPTY)
			return
		}
		RemindManager.requestNotifications()
	}
	
	var runtimeDirector: RuntimeDirector? = null
}
