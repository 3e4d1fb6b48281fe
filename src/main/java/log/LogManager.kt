package log

import app.ui.helper.LogPrinter

/**
 * Debug logging: lines go to the printer set in debug builds and are dropped otherwise.
 */
object LogManager {

    private var printer: LogPrinter? = null

    fun setPrinter(printer: LogPrinter?) {
        this.printer = printer
    }

    fun print(tag: String, message: String) {
        printer?.print(tag, message)
    }
}
