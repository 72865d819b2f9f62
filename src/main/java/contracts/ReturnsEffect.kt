package contracts

/**
 * Effect produced by [ConditionalContract.returnsIf].
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface ReturnsEffect : ContractDescription
