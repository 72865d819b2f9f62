package contracts

/**
 * Part of the contract started with [ContractBuilder.returnsNotNull].
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface NotNullContract : ConditionalContract
