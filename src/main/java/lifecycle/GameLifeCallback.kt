package lifecycle

import android.app.Application

/** Holds the application from its first moment, before its base context is attached. */
object GameLifeCallback {
    var application: Application? = null
        private set

    fun attach(application: Application) {
        this.application = application
    }
}
