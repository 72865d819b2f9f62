/*
 * Provides a start entry point whose body performs no work.
 */
package app.h5log

object WalletBootstrap {
    fun start() {
    }
}
