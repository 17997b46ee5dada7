package app.feature.paper.data.log

import android.util.Log

/**
 * Writes the message of block to the debug log.
 */
inline fun logDebug(block: () -> String) {
    Log.d("logDebug", block())
}
