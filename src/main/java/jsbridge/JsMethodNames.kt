/*
 * Holds the method names that JavaScript bridge handlers list to receive web calls.
 */
package jsbridge

object JsMethodNames {

    const val pushPageMethod = "pushPage"

    const val onMenuShareMethod = "onMenuShare"

    const val cgTrackMethod = "cgTrack"

    const val getActionTicketMethod = "getActionTicket"
}
