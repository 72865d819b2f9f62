package contracts

import kotlin.contracts.InvocationKind

/**
 * Receiver of the lambda expression passed to the [contract] function.
 *
 * @see contract
 */
@ExperimentalContracts
@SinceKotlin("1.3")
@kotlin.internal.ContractsDsl
public interface ContractBuilder {
    /**
     * Describes calling the passed [lambda] in place.
     *
     * @param kind specifies how many times lambda can be called in place
     */
    @kotlin.internal.ContractsDsl
    public fun <R> callsInPlace(lambda: Function<R>, kind: InvocationKind = InvocationKind.UNKNOWN): ContractEffect

    /**
     * Starts a contract clause about the function returning.
     */
    @kotlin.internal.ContractsDsl
    public fun returns(): ReturnsContract

    /**
     * Starts a contract clause about the function returning the given [value].
     */
    @kotlin.internal.ContractsDsl
    public fun returnsValue(value: Any?): ReturnsContract

    /**
     * Starts a contract clause about the function returning a non-null value.
     */
    @kotlin.internal.ContractsDsl
    public fun returnsNotNull(): NotNullContract
}
