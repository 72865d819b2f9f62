/*
 * Two ways to send a BaseEvent on behalf of a component: ReportEventDispatcher writes the first to
 * its Reporter and posts the second directly.
 */
package analytics.report

import app.component.BaseComponent

interface EventDispatcher {
    fun dispatch(plugin: BaseComponent, event: BaseEvent)
    fun dispatchEncrypted(plugin: BaseComponent, event: BaseEvent)
}
