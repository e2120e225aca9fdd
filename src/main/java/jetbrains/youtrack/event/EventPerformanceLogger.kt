/*
 * Holds the logger companion that eventPerformanceLogger exposes to package code.
 */
package jetbrains.youtrack.event

import mu.KLogging

internal class EventPerformanceLogger {
    companion object : KLogging()
}
