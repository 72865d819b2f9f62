package contracts

/**
 * Effect produced by [ContractBuilder.callsInPlace].
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface ContractEffect : ContractDescription
