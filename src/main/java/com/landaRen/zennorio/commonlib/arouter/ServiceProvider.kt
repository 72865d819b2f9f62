package com.landaren.zennorio.commonlib.arouter

import android.content.Context

/**
 * Marks an interface that services are looked up by (route path or ServiceRegistry).
 */
interface ServiceProvider {
    /**
     * Called once with the application context when the service is set up; nothing by default.
     */
    fun init(context: Context?) {}
}
