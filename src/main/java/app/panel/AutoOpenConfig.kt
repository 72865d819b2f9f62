/*
 * Wraps a mutable, initially empty string set, so duplicate entries collapse.
 */
package app.panel

class AutoOpenConfig(
    val autoOpenMonitors: HashSet<String> = hashSetOf()
)
