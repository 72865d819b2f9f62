package contracts

/**
 * Part of the contract that user started building with [ContractBuilder.returns] call.
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface ReturnsContract : ConditionalContract
