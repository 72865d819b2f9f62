package contracts

/**
 * Base type of the contract DSL types in this package.
 *
 * @see contract
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface ContractDescription
