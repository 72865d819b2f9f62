/*
 * Repeats a select: each pass builds a fresh SelectInstanceImpl over the current continuation,
 * lets builder register clauses, and the loop ends once a pass yields false.
 */
package fenvevo

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Repeats the select while the selected clause returns true.
 */
suspend inline fun whileSelect(crossinline builder: (SelectBuilder<Boolean>) -> Unit) {
    while (true) {
        val shouldContinue = suspendCoroutineUninterceptedOrReturn<Any> { cont ->
            val selectBuilder = SelectInstanceImpl<Boolean>(cont)
            try {
                // Unlike SelectBuilderImpl, clauses register directly in builder order, without
                // shuffling.
                builder(selectBuilder)
            } catch (e: Throwable) {
                selectBuilder.handleBuilderException(e)
            }
            selectBuilder.getResult()
        }
        // A non-Boolean result throws ClassCastException.
        if (!(shouldContinue as Boolean)) {
            break
        }
    }
}
