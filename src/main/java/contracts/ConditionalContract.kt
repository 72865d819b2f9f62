package contracts

/**
 * Part of the contract that can be made conditional.
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface ConditionalContract : ContractDescription {
    /**
     * Combines this part with [booleanExpression] into a [ReturnsEffect].
     */
    @ExperimentalContracts
    @kotlin.internal.ContractsDsl
    public infix fun returnsIf(booleanExpression: Boolean): ReturnsEffect
}
