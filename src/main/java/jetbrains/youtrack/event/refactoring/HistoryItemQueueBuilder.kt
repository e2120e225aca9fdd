package jetbrains.youtrack.event.refactoring

import java.util.Queue

/**
 * Collects the history items of one re-creation run and names the range of old real events (by
 * local id) that the run replaces.
 */
interface HistoryItemQueueBuilder {

    /**
     * Name of the run, used as the prefix of its log messages.
     */
    val actionName: String

    /**
     * Fills the queue; false when there is nothing to recreate.
     */
    fun populate(): Boolean

    fun toQueue(): Queue<HistoryItem>

    /**
     * Lower bound of the local ids of the real events to delete after re-creation; null means 0.
     */
    fun getDeleteFrom(): Long?

    /**
     * Upper bound of the local ids of the real events to delete after re-creation; null means 0.
     */
    fun getDeleteTill(): Long?
}
