/*
 * A read-only crumb collection backed by a Set, so duplicate crumbs collapse. Equality and hash
 * use only the items, so any two CrumbList instances, subclasses included, with equal sets are
 * equal; toString renders the slash path.
 */
package breadcrumb

open class CrumbList(val items: Set<Crumb>) : Collection<Crumb> by items {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CrumbList) return false
        return items == other.items
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun toString(): String {
        return toPath()
    }
}
