package app.panel

/**
 * The storage part of the panel config: the DAOs of extra entity classes that the panel's storage
 * serves besides its own.
 */
class PayEvent {
    val bindings: ArrayList<DaoBinding> = arrayListOf()

    /** Feature names whose records are deleted when the storage starts. */
    val cleanOnStart: ArrayList<String> = arrayListOf()

    /** Per feature name, the most records kept: above it the storage empties that table at start. */
    val maxCounts: HashMap<String, Long> = hashMapOf()

    fun cleanClassNames(): List<String> = cleanOnStart

    fun maxCountMap(): Map<String, Long> = maxCounts
}
