// Stand-in for the host database's IOUtil: only the members this module calls.
package jetbrains.exodus.util

import java.io.InputStream

object IOUtil {

    /**
     * Reads from [input] until [bytes] is full or the stream ends; returns the number of bytes read.
     */
    @JvmStatic
    fun readFully(input: InputStream, bytes: ByteArray): Int = input.readNBytes(bytes, 0, bytes.size)
}
