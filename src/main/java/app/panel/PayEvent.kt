package app.panel

/**
 * The storage part of the panel config: the DAOs of extra entity classes that the panel's storage
 * serves besides its own.
 */
class PayEvent {
    val bindings: ArrayList<DaoBinding> = arrayListOf()
}
