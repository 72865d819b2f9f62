package contracts

/**
 * Defines a function contract built by [builder].
 */
@ExperimentalContracts
@kotlin.internal.ContractsDsl
@SinceKotlin("1.3")
public fun contract(builder: ContractBuilder.() -> Unit) {
    // Marker for contract declarations; has no runtime effect.
}
