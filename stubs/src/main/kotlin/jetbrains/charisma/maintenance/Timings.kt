// Stand-in for the host's collected timings: nanoseconds by name, and their readable form.
package jetbrains.charisma.maintenance

class Timings(val data: Map<String, Long> = emptyMap()) {
    companion object {
        /** Nanoseconds as milliseconds with three decimals, e.g. 1234567 gives "1.235 ms". */
        fun formatNanos(nanos: Long): String = String.format(java.util.Locale.ROOT, "%.3f ms", nanos / 1_000_000.0)
    }
}
