/*
 * Encodes and decodes text diffs with PalmDiff, creating a new PalmDiff for every call. Strings go
 * in and come out as UTF-8 bytes.
 */
package jetbrains.youtrack.event.persistent

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

import jetbrains.youtrack.event.compress.palm.PalmDiff

import org.springframework.stereotype.Service

/**
 * Diff coder backed by [PalmDiff].
 */
@Service("palmDiffCoder")
class PalmDiffCoder : DiffCoder {

    override val name: String = "palmDiff"

    /**
     * Reads the diff from input and applies it to newValue to rebuild the old value.
     */
    override fun decode(newValue: String, input: InputStream): String {
        val newValueStream = newValue.toInputStream()
        val outputOldValue = ByteArrayOutputStream()
        PalmDiff().decode(newValueStream, input, outputOldValue)
        return toString(outputOldValue)
    }

    /**
     * Writes the diff between oldValue and newValue to output and returns PalmDiff's result.
     */
    override fun encode(oldValue: String, newValue: String, output: OutputStream): Boolean {
        val oldValueStream = oldValue.toInputStream()
        val newValueStream = newValue.toInputStream()
        return PalmDiff().encode(oldValueStream, newValueStream, output)
    }
}
