/*
 * Joins a CrumbList's items with "/", using each Crumb's toString, in the set's iteration order.
 */
package breadcrumb

fun CrumbList.toPath(): String {
    return this.items.joinToString(separator = "/")
}
