/*
 * On application start, reads the merge wait time in milliseconds from a JVM system property,
 * falling back to 60000. The value is kept in a companion field shared by all users, and stop does
 * nothing.
 */
package jetbrains.youtrack.event.merge

import jetbrains.youtrack.api.application.AppLifecycleListener
import mu.KLogging
import org.springframework.stereotype.Service

@Service
class EventMergeLifecycleListener : AppLifecycleListener {

  companion object : KLogging() {
    private const val MERGE_JOB_PROCESSOR_TIMEOUT_KEY = "jetbrains.youtrack.event.merge.timeout"
    private const val DEFAULT_MERGE_TIMEOUT = 60_000L

    var timeToWaitBeforeMerge: Long = DEFAULT_MERGE_TIMEOUT
      set(time) {
        // Logs only real changes.
        if (field != time) {
          logger.info { "Event merge timeout set to $time ms" }
        }
        field = time
      }
  }

  override fun start() {
    try {
      // Returns the default when the property is unset or not a valid long.
      timeToWaitBeforeMerge = java.lang.Long.getLong(MERGE_JOB_PROCESSOR_TIMEOUT_KEY, DEFAULT_MERGE_TIMEOUT)
    } catch (e: Throwable) {
      logger.error(e) { "Failed to set event merge timeout" }
    }
  }

  override fun stop() = Unit
}
