/*
 * Wraps a stream so single-byte reads end after a set byte count.
 */
package jetbrains.youtrack.event.compress.palm

import java.io.FilterInputStream
import java.io.InputStream
import kotlin.math.min

/**
 * Limits a stream to [remaining] bytes.
 */
class FixedLengthInputStream(input: InputStream, private var remaining: Int) : FilterInputStream(input) {

    override fun available() = min(remaining, super.available())

    override fun read(): Int {
        // Decremented first, so a count of 0 yields -1 at once.
        --remaining
        return if (remaining >= 0) super.read() else -1
    }
}
