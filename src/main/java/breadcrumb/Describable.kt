/*
 * Supplies the text that Crumb's default describe shows after a label; an empty string leaves the
 * parentheses out.
 */
package breadcrumb

interface Describable {
    val description: String
}
