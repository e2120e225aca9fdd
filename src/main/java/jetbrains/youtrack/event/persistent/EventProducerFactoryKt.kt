/*
 * Computes the Disruptor ring buffer size once when the file is loaded. The size scales with the
 * JVM's maximum heap and is clamped between a default and a maximum. A system property can
 * override it, and the result is always rounded up to a power of two.
 */
@file:JvmName("EventProducerFactoryKt")

package jetbrains.youtrack.event.persistent

private const val DEFAULT_BUFFER_SIZE = 1024 * 128
private const val MAX_BUFFER_SIZE = 1024 * 1024

/**
 * The property value is not clamped, only rounded; for example, setting it to 200000 yields
 * 262144.
 */
private val ringBufferSize: Int = ceilingNextPowerOfTwo(
        Integer.getInteger(
                "jetbrains.youtrack.event.disruptor.ringBufferSize",
                Integer.max(DEFAULT_BUFFER_SIZE, Integer.min(MAX_BUFFER_SIZE, getScalableBufferSize())))
)

fun getRingBufferSize() = ringBufferSize

/**
 * Smallest power of two that is not less than [x].
 */
private fun ceilingNextPowerOfTwo(x: Int): Int {
    // For x = 131073, x - 1 = 2^17 has 14 leading zeros, so the result is 1 shl 18 = 262144; for x
    // = 131072 the result stays 131072.
    return 1 shl (32 - Integer.numberOfLeadingZeros(x - 1))
}

private fun getScalableBufferSize(): Int {
    val maxMemory = Runtime.getRuntime().maxMemory()
    if (maxMemory == java.lang.Long.MAX_VALUE) {
        return DEFAULT_BUFFER_SIZE
    }
    // The heap size is divided by 2^17; for example, 4 GiB gives 32768 and is raised to 131072,
    // while 128 GiB gives 1048576, which is the maximum.
    return (maxMemory shr 17).toInt()
}
