/*
 * Contract for a named coder: encode writes a diff of two strings to a stream and returns a
 * Boolean, and decode rebuilds a string from a value plus such a stream.
 */
package jetbrains.youtrack.event.persistent

import java.io.InputStream
import java.io.OutputStream

interface DiffCoder {
    val name: String

    fun decode(newValue: String, input: InputStream): String

    fun encode(oldValue: String, newValue: String, output: OutputStream): Boolean
}
