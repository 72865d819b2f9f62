/*
 * Stores the context and dispatcher passed to attach, then forwards events to that dispatcher,
 * either plainly or through its encrypted call. Until attach runs, both send methods do nothing
 * because the dispatcher is null.
 */
package app.component

import android.content.Context
import analytics.report.BaseEvent
import analytics.report.EventDispatcher
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

abstract class BaseComponent : Component {

    var dispatcher: EventDispatcher? = null

    var context: Context? = null

    override fun attach(context: Context, dispatch: EventDispatcher) {
        this.context = context
        dispatcher = dispatch
    }

    fun sendEvent(event: BaseEvent) {
        dispatcher?.dispatch(this, event)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun sendEventChecked(event: BaseEvent) {
        dispatcher?.dispatchEncrypted(this, event)
    }

}
