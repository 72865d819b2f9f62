package app.ralbeto

import app.monitor3.WolfMonitor

/** Hands an error that nothing else handled to the monitor panel's crash record. */
object WolfErrorReporter {

    @JvmStatic
    fun report(throwable: Throwable?) {
        throwable ?: return
        WolfMonitor.reportCrash(throwable, Thread.currentThread())
    }
}
