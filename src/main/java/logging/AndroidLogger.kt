/*
 * Sends logger messages to Android's Log under one fixed tag. Debug lines appear only when
 * showDebug is true, and error messages get a prefix.
 */
package logging

import android.util.Log
import logger.Logger

class AndroidLogger(
    private val showDebug: Boolean = false
) : Logger {
    private val tag = "KOIN"
    override fun debug(msg: String) {
        if (showDebug) {
            Log.d(tag, msg)
        }
    }

    override fun error(msg: String) {
        Log.e(tag, "[ERROR] - $msg")
    }

    override fun info(msg: String) {
        Log.i(tag, msg)
    }
}
