package jetbrains.youtrack.event.compress

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder
import com.davidehrmann.vcdiff.VCDiffEncoderBuilder

/**
 * VCDIFF (RFC 3284) delta of an old value against a dictionary, the new value, so the delta turns the new value back
 * into the old one. Same argument order as [jetbrains.youtrack.event.compress.palm.PalmDiff].
 */
open class VcDiff {

    /**
     * Writes the VCDIFF delta that rebuilds [source] from [dictionary] to [delta]. Returns `true` if the delta is
     * smaller than the [source], `false` if storing the [source] as is would be cheaper.
     */
    fun encode(source: InputStream, dictionary: InputStream, delta: OutputStream): Boolean {
        val sourceBytes = source.readBytes()
        val encoder = VCDiffEncoderBuilder.builder().withDictionary(dictionary.readBytes()).buildSimple()
        val out = ByteArrayOutputStream()
        encoder.encode(sourceBytes, out)
        out.writeTo(delta)
        return out.size() < sourceBytes.size
    }

    /**
     * Reverses [encode]: applies the [delta] to the [dictionary] and writes the old value to [source].
     */
    fun decode(dictionary: InputStream, delta: InputStream, source: OutputStream) {
        VCDiffDecoderBuilder.builder().buildSimple().decode(dictionary.readBytes(), delta.readBytes(), source)
    }

    /**
     * The coder is pure JVM code and holds nothing between calls, so there is nothing to release.
     */
    open fun close() {
        // nop
    }
}
