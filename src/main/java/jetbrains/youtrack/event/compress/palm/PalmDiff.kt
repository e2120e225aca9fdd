package jetbrains.youtrack.event.compress.palm

import java.io.ByteArrayInputStream
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.max

import jetbrains.exodus.util.IOUtil
import jetbrains.exodus.util.LightByteArrayOutputStream

/**
 * Diff based on Palm compression.
 */
class PalmDiff(
        val config: PalmDiffConfig = PalmDiffConfig()
) {

    private companion object {
        val DEV_NULL_OUTPUT = DevNullOutput()
    }

    /**
     * Palm-packs the [source] against the [prevSource] into the [delta]. Reads a trial of bytes from the [source] to
     * decide whether packing pays off. Returns `true` without writing anything if the [source] is empty. If the packed
     * trial exceeds [PalmDiffConfig.targetPercentage] of the trial size, writes the "not compressed" flag followed by
     * the raw [source] contents to the [delta] and returns `false`.
     * Otherwise, writes the "compressed" flag followed by the packed [source] contents to the [delta] and returns `true`.
     */
    fun encode(source: InputStream, prevSource: InputStream?, delta: OutputStream): Boolean {
        val batchSize = config.batchSize
        // At least one batch even when trialSize is below batchSize; the defaults give 1000 / 50 =
        // 20 batches.
        val trialBatches = max(1, config.trialSize / batchSize)
        // Rounded down to whole batches, e.g. 1020 with batch 50 gives 1000.
        val trialSize = trialBatches * batchSize
        val trial = ByteArray(trialSize)
        val read = IOUtil.readFully(source, trial)
        if (read < 1) {
            return true // nothing to diff
        }
        with(PalmPacker.newInstance()) {
            val trialOut = LightByteArrayOutputStream()
            val input = ByteArrayInputStream(trial, 0, read)
            for (i in 1..trialBatches) {
                // The trial can hold fewer than trialBatches batches when the source is short.
                if (input.available() == 0) { // end of input
                    break
                }
                packBatch(input, prevSource, trialOut)
            }
            val trialOutSize = trialOut.size()
            // Integer ratio, e.g. 505 packed of 1000 read gives 50, which still counts as
            // compressed.
            if (trialOutSize * 100 / read > config.targetPercentage) { // compress ratio not satisfied
                delta.write(0) // not compressed flag
                delta.write(trial, 0, read) // untapped trial
                // The trial bytes were already taken from the source, so they are written from the
                // array first.
                source.transferTo(delta)
                return false
            }
            delta.write(1) // compressed flag
            // The packer keeps its state from the trial, so the rest continues exactly as the
            // decoder will unpack it.
            delta.write(trialOut.toByteArray(), 0, trialOutSize) // write already compressed trial
            // process the rest of input
            while (packBatch(source, prevSource, delta)) {
                // nop
            }
            return true
        }
    }

    /**
     * Reverses [encode]: reads the flag byte from the [delta] and, if it is not equal to 1, copies the rest of the
     * [delta] to the [source] as is. Otherwise, unpacks the [delta] batch by batch against the [prevSource].
     */
    fun decode(prevSource: InputStream?, delta: InputStream, source: OutputStream) {
        // For a plain InputStream, read() returns -1 at the end; that counts as uncompressed, and
        // nothing is copied.
        val compressed = try {
            delta.read() == 1
        } catch (e: EOFException) {
            return // `delta` is already empty
        }
        if (!compressed) {
            delta.transferTo(source)
        } else {
            with(PalmPacker.newInstance()) {
                // Each call consumes the same prevSource batch as the matching packBatch, keeping
                // both predictions tables in step.
                while (unpackBatch(prevSource, delta, source)) {
                    // nop
                }
            }
        }
    }

    /**
     * mark then reset leaves the table trained by prevSource but restores this stream's context
     * and length state.
     */
    private fun PalmPacker.packBatch(source: InputStream, prevSource: InputStream?, delta: OutputStream): Boolean {
        packToDevNull(prevSource)
        reset()
        // Any non-empty batch writes at least one byte, so false means the source is exhausted.
        return pack(FixedLengthInputStream(source, config.batchSize), delta) > 0
    }

    private fun PalmPacker.unpackBatch(prevSource: InputStream?, delta: InputStream, source: OutputStream): Boolean {
        packToDevNull(prevSource)
        reset()
        // pack flushes each batch, so runs never cross a boundary and a full batch stops at
        // exactly batchSize bytes.
        return unpack(delta, source, config.batchSize) > 0
    }

    // Feeds the next batch of the previous data to the packer's predictions, discarding the packed output.
    private fun PalmPacker.packToDevNull(source: InputStream?) {
        // Marks even without prevSource, so the following reset restores nothing new.
        mark()
        source?.let {
            pack(FixedLengthInputStream(it, config.batchSize), DEV_NULL_OUTPUT)
        }
    }
}
