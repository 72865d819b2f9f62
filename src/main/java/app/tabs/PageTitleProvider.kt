/*
 * Supplies an optional title for the page at a given position.
 */
package app.tabs

interface PageTitleProvider {
    fun getPageTitle(position: Int): CharSequence?
}
