// Stand-in for the host's date helpers.
package jetbrains.youtrack.core.dates

/** Whether the instant is exactly 12:00:00.000 UTC of its day. */
fun isDateMiddleInUTC(timestamp: Long): Boolean = Math.floorMod(timestamp, 24L * 60 * 60 * 1000) == 12L * 60 * 60 * 1000
