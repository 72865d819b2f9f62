/*
 * setCurrentActivity replaces the stored activity, and getCurrentActivity returns null until the
 * first set.
 */
package com.landaren.sdk.payplatform.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds a weak reference to the current activity.
 */
object ActivityUtils {

    /**
     * The reference is weak, so the activity can still be garbage collected, after which get
     * returns null.
     */
    private var mCurrentActivityRef: WeakReference<Activity>? = null

    fun getCurrentActivity(): Activity? {
        return mCurrentActivityRef?.get()
    }

    fun setCurrentActivity(activity: Activity) {
        mCurrentActivityRef = WeakReference(activity)
    }
}
