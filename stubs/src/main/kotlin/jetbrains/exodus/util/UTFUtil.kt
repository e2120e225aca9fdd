// Stand-in for the host database's UTFUtil: only the members this module calls.
package jetbrains.exodus.util

import java.io.IOException
import java.io.InputStream

object UTFUtil {

    /**
     * Reads a string blob as the stand-in store writes it: the whole stream as UTF-8.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readUTF(stream: InputStream): String? = stream.readBytes().toString(Charsets.UTF_8)
}
