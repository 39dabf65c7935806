/*
 * A three-level logging contract, each level taking an already built message string.
 */
package logger

interface Logger {
    fun debug(msg: String)

    fun error(msg: String)

    fun info(msg: String)
}
