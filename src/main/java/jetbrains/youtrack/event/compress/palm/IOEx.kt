package jetbrains.youtrack.event.compress.palm

import java.io.InputStream

/**
 * Calls the specified [action] on each byte read from the input stream.
 */
inline fun InputStream.forEachByte(action: (Int) -> Unit) {
    // Stops at the first negative read, so the end-of-stream marker never reaches action.
    while (true) {
        val b = read()
        if (b < 0) {
            break
        }
        action(b)
    }
}
