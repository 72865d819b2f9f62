/*
 * Holds the process-wide LogConfig and the shared printer list that Logger falls back to.
 * getConfig builds a default config on first use, and doing so also registers a LogcatPrinter.
 * init sets the config and appends printers.
 */
package app.log

import log.printer.LogPrinter
import log.printer.LogcatPrinter

object LoggerConfigHolder {

    private var config: LogConfig? = null
    private val printers: MutableList<LogPrinter> = mutableListOf()

    fun getConfig(): LogConfig {
        if (config == null) {
            // This branch runs only if init has not set a config first.
            config = createDefaultConfig()
        }
        return config!!
    }

    private fun createDefaultConfig(): LogConfig {
        val config = LogConfig()
        addPrinter(LogcatPrinter())
        return config
    }

    fun getPrinters(): List<LogPrinter> {
        return printers
    }

    fun addPrinter(printer: LogPrinter) {
        printers.add(printer)
    }

    fun removePrinter(printer: LogPrinter) {
        printers.remove(printer)
    }

    fun init(config: LogConfig, vararg printers: LogPrinter) {
        LoggerConfigHolder.config = config
        // Printers are appended, not replaced; a LogcatPrinter is added only when none is registered yet.
        if (this.printers.none { it is LogcatPrinter }) {
            this.printers.add(LogcatPrinter())
        }
        // Printers are not checked for duplicates, so passing the same printer twice prints each
        // message twice.
        printers.forEach {
            this.printers.add(it)
        }
    }

}
