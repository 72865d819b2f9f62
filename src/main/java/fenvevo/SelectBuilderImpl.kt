/*
 * Collects select clauses as deferred registration lambdas and runs them in shuffled order against
 * a single SelectInstanceImpl, so declaration order gives no clause priority. Each builder method
 * only queues a lambda. runClauses registers every lambda unless the instance is already selected,
 * hands any thrown exception to the instance, and returns its result.
 */
package fenvevo

import java.util.Collections
import kotlin.coroutines.Continuation

// Select builder that registers its clauses in random order.
@PublishedApi
internal class SelectBuilderImpl<R>(cont: Continuation<R>) : SelectBuilder<R> {

    val instance = SelectInstanceImpl<R>(cont)

    val clauses: ArrayList<() -> Unit> = arrayListOf()

    @PublishedApi
    internal fun resumeWithException(exception: Throwable) = instance.handleBuilderException(exception)

    // wrap instance.onTimeout(block)

    override fun onTimeout(timeMillis: Long, block: suspend () -> R) {
        clauses.add { instance.onTimeout(timeMillis, block) }
    }

    @PublishedApi
    internal fun runClauses(): Any? {
        if (instance.isSelected()) {
            // quick exit
        } else {
            try {
                // The shuffle works in place, so the clauses list keeps its new order afterwards.
                Collections.shuffle(clauses) // 随机执行，先执行之后任意一个。
                for (clause in clauses) {
                    clause.invoke()
                }
            } catch (e: Throwable) {
                // An exception from one clause skips all clauses after it in the shuffled order.
                instance.handleBuilderException(e)
            }
        }
        return instance.getResult()
    }

    override fun <P, Q> PayEvent<P, Q>.onParamClause(param: P, block: suspend (Q) -> R) {
        clauses.add { registerSelectClause2(instance, param, block) }
    }

    override fun GameLifeCallback.addOnClause(block: suspend () -> R) {
        clauses.add { registerSelectClause0(instance, block) }
    }

    override fun <Q> SelectClause2<Q>.onDeferred(block: suspend (Q) -> R) {
        clauses.add { registerSelectClause1(instance, block) }
    }

}
