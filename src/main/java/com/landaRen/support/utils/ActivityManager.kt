package com.landaRen.support.utils

import android.app.Activity

/**
 * The account SDK's open activities, oldest first: its host activity adds itself when created and
 * leaves when destroyed. The listener hears when the last one has gone.
 */
class ActivityManager private constructor() {

    /** Told when no SDK activity is open any more. */
    interface OnActivityListener {
        fun onActivityEmpty()
    }

    private val activities = ArrayList<Activity>()
    private var emptyListener: OnActivityListener? = null

    fun setActivityEmptyListener(listener: OnActivityListener?) {
        emptyListener = listener
    }

    fun add(activity: Activity) {
        synchronized(activities) { activities.add(activity) }
    }

    fun remove(activity: Activity) {
        val empty = synchronized(activities) { activities.remove(activity) && activities.isEmpty() }
        if (empty) emptyListener?.onActivityEmpty()
    }

    /**
     * The newest open activity showing the screen named: the activity's own class name, or the
     * name of the screen class it hosts (the "model" extra of the SDK's host activity).
     */
    fun getActivity(name: String): Activity? = synchronized(activities) {
        activities.lastOrNull { it.javaClass.name == name || it.intent?.getStringExtra("model") == name }
    }

    /** Closes every open SDK activity. */
    fun clear() {
        val open = synchronized(activities) { ArrayList(activities) }
        for (activity in open) {
            if (!activity.isFinishing) activity.finish()
        }
    }

    companion object {
        private val instance = ActivityManager()

        @JvmStatic
        fun getInstance(): ActivityManager = instance
    }
}
