// Stand-in for the host database's LightByteArrayOutputStream: only the members this module calls.
package jetbrains.exodus.util

import java.io.OutputStream

/**
 * A growable byte buffer that hands out its internal array without copying.
 */
class LightByteArrayOutputStream : OutputStream() {

    private var buf = ByteArray(32)
    private var count = 0

    override fun write(b: Int) {
        ensureCapacity(count + 1)
        buf[count++] = b.toByte()
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        ensureCapacity(count + len)
        System.arraycopy(b, off, buf, count, len)
        count += len
    }

    /**
     * The internal buffer itself, possibly longer than [size]; only its first [size] bytes were written.
     */
    fun toByteArray(): ByteArray = buf

    fun size(): Int = count

    private fun ensureCapacity(capacity: Int) {
        if (capacity > buf.size) {
            buf = buf.copyOf(maxOf(capacity, buf.size * 2))
        }
    }
}
