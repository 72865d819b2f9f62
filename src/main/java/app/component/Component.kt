/*
 * Declares a component's identity properties and its lifecycle calls, with attach supplying the
 * context and event dispatcher.
 */
package app.component

import android.content.Context
import analytics.report.EventDispatcher

interface Component {

    val id: Int

    val name: String

    val title: String

    fun attach(context: Context, dispatch: EventDispatcher)

    fun start()

    fun pause()

    fun stop()

    fun destroy()

}
