/*
 * Declares blocking and callback refresh of experiment data, plus clearing it.
 */
package abtest

interface AbTestService {

    fun refresh(): Boolean

    fun refreshAsync(listener: ExpFetchListener)

    fun clearAll()
}
