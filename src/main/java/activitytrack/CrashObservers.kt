/*
 * Keeps a registry of crash observers and fans each reported crash out to them. Add, remove and
 * dispatch share one lock on this object, so the list never changes while it is being walked.
 * Dispatch only posts a task to each observer's handler, so onCrash runs later on that handler's
 * thread.
 */
package activitytrack

import android.util.Log

object CrashObservers {
    private val observers = ArrayList<CrashObserver>()

    @Synchronized
    fun addObserver(observer: CrashObserver) {
        observers.add(observer)
    }

    @Synchronized
    fun removeObserver(observer: CrashObserver) {
        observers.remove(observer)
    }

    @Synchronized
    fun dispatchCrash(thread: Thread, throwable: Throwable): Unit? {
        return try {
            for (observer in observers) {
                val handler = observer.handler
                // Observers with a null handler are skipped without any log.
                handler?.post(CrashDispatchTask(observer, thread, throwable))
            }
        }catch (t: Throwable){
            Log.i("BaseUtils","Throwable:$t")
            null
        }
    }

    private class CrashDispatchTask(
        private val observer: CrashObserver,
        private val thread: Thread,
        private val throwable: Throwable
    ) : Runnable {
        override fun run() {
            observer.onCrash(thread, throwable)
        }
    }
}
