/*
 * Compresses bytes by guessing each one from the three bytes before it and coding runs of correct
 * guesses as short codes; unpack undoes this by making the same guesses and table updates. The
 * predictions table, the context in prevBytes and the code split in singleByteLengths are state
 * shared by both directions, so pack and unpack stay in step only if both process the same bytes
 * in the same order. mark and reset save and restore the context and the split but not the table,
 * which lets PalmDiff train the table on previous data before rewinding.
 */
package jetbrains.youtrack.event.compress.palm

import java.io.InputStream
import java.io.OutputStream
import kotlin.math.max
import kotlin.math.min

private const val PREDICTIONS_COUNT = 997
private const val MAX_SINGLE_BYTE_LENGTH = 100
private const val MIN_SINGLE_BYTE_LENGTH = 1
private const val INITIAL_SINGLE_BYTE_LENGTH = MAX_SINGLE_BYTE_LENGTH / 2

/**
 * Packer and unpacker for the Palm compression algorithm.
 */
class PalmPacker private constructor() {

    companion object {
        @JvmStatic
        fun newInstance() = PalmPacker()
    }

    /**
     * Each slot starts as its index cut to a byte, so pack and unpack begin with the same guesses.
     */
    private val predictions = ByteArray(PREDICTIONS_COUNT) { it.toByte() }
    private var predicted: Int = 0
    private var prevBytes: Int = 0
    /**
     * Number of run lengths with a one-byte code; bytes from 0xfe minus this up to 0xfd are run
     * codes, and lower bytes are literals.
     */
    private var singleByteLengths: Int = INITIAL_SINGLE_BYTE_LENGTH

    private var savedPrevBytes = prevBytes
    private var savedSingleByteLengths = singleByteLengths

    fun mark() {
        savedPrevBytes = prevBytes
        savedSingleByteLengths = singleByteLengths
    }

    fun reset() {
        prevBytes = savedPrevBytes
        singleByteLengths = savedSingleByteLengths
    }

    fun pack(input: InputStream, output: OutputStream): Int {
        var written = 0

        fun writeByte(b: Int) {
            output.write(b)
            written++
        }

        fun saveByte(b: Int) {
            // With the start value 50 the bound is 204, so bytes 0 to 203 pass as is and higher
            // ones are escaped with 255.
            if (b < 0xfe - singleByteLengths) {
                writeByte(b)
            } else {
                writeByte(255)
                writeByte(b)
                // An escaped byte shrinks the run-code range until it becomes a literal: b = 210
                // gives 43, so the bound moves to 211.
                singleByteLengths = max(0xfd - b, MIN_SINGLE_BYTE_LENGTH)
            }
        }

        fun saveState() {
            when {
                predicted == 0 -> return
                // A run of one is the byte itself, which updatePredictions already shifted into
                // the low byte of prevBytes.
                predicted == 1 -> saveByte(prevBytes and 0xFF)
                // Lengths 2 to 1 + singleByteLengths count down from 253, so a run of 3 becomes
                // 252.
                2 <= predicted && predicted < 2 + singleByteLengths -> writeByte(255 - predicted)
                else -> {
                    writeByte(0xfe)
                    // The second byte holds the excess over the short range; each long run widens
                    // that range by one, up to 100.
                    writeByte(predicted - 2 - singleByteLengths)
                    singleByteLengths = min(singleByteLengths + 1, MAX_SINGLE_BYTE_LENGTH)
                }
            }
            predicted = 0
        }

        while (true) {
            val b = input.read()
            if (b < 0) {
                break
            }
            if (b == getPrediction()) {
                // A run is flushed at the longest length that its one length byte can hold.
                if (++predicted == 0xff + 2 + singleByteLengths) saveState()
            } else {
                saveState()
                saveByte(b)
            }
            updatePredictions(b)
        }
        saveState()
        return written
    }

    fun unpack(input: InputStream, output: OutputStream, maxBytesToWrite: Int = 0): Int {
        var written = 0

        fun extractByte(b: Int) {
            output.write(b)
            updatePredictions(b)
            written++
        }

        fun extractPredictions(count: Int) {
            repeat(count) {
                extractByte(getPrediction())
            }
        }

        while (true) {
            val b = input.read()
            if (b < 0) {
                break
            }
            // Kept as a local because the long-run length must use the value in force before the
            // update below.
            val singleByteLengths = singleByteLengths
            val singleByteBound = 0xfe - singleByteLengths
            // below the bound: literal byte; 0xfe: long run of predictions; up to 0xfe: short run; 0xff: escaped byte
            when {
                b < singleByteBound -> extractByte(b)
                b == 0xfe -> {
                    val lengthByte = input.read() + 2 + singleByteLengths
                    extractPredictions(lengthByte)
                    this.singleByteLengths = min(singleByteLengths + 1, MAX_SINGLE_BYTE_LENGTH)
                }
                singleByteBound <= b && b < 0xfe -> extractPredictions(255 - b)
                else -> {
                    val singleByte = input.read()
                    extractByte(singleByte)
                    this.singleByteLengths = max(0xfd - singleByte, MIN_SINGLE_BYTE_LENGTH)
                }
            }
            // A positive limit stops after the first code that reaches it; 0 means no limit.
            if (maxBytesToWrite in 1..written) {
                break
            }
        }
        return written
    }

    private fun getPrediction(): Int {
        // Contexts that are equal modulo 997 share a slot.
        return predictions[prevBytes % PREDICTIONS_COUNT].toInt() and 0xff
    }

    private fun updatePredictions(b: Int) {
        predictions[prevBytes % PREDICTIONS_COUNT] = b.toByte()
        // Only the last three bytes are kept as the context.
        prevBytes = ((prevBytes shl 8) + b) and 0xFFFFFF
    }
}
