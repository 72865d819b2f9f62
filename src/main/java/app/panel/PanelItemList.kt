/*
 * Wraps a mutable, initially empty list of panel items; the list reference stays fixed while its
 * contents change.
 */
package app.panel

class PanelItemList {
    val items: ArrayList<PanelItem> = arrayListOf()
}
