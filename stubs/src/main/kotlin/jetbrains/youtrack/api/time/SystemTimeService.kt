// Stand-in for the host's clock.
package jetbrains.youtrack.api.time

class SystemTimeService {
    /** The current time in milliseconds. */
    val now: Long get() = System.currentTimeMillis()
}

val systemTimeService = SystemTimeService()
