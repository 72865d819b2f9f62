/*
 * Base class for breadcrumb entries. toString prints the label and then, if describe() returns
 * non-empty text, the description in parentheses, as in "Home (start)".
 */
package breadcrumb

abstract class Crumb {
    lateinit var label: String
    open lateinit var describable: Describable
    /**
     * Reads the lateinit describable, so describe or toString before it is set throws
     * UninitializedPropertyAccessException.
     */
    open fun describe(): String {
        return describable.description
    }

    override fun toString(): String {
        val description = describe()
        return if (description.isNotEmpty()) {
            "$label ($description)"
        } else {
            label
        }
    }
}
