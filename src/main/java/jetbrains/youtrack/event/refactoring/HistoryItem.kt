package jetbrains.youtrack.event.refactoring

import jetbrains.exodus.entitystore.Entity

/**
 * One entry of a history being rebuilt. Items are ordered by their natural order and turned into
 * events one by one in that order.
 */
interface HistoryItem : Comparable<Any> {

    /**
     * Writes the event of this item. lostAuthorSubstitution is the user recorded instead of an
     * author that is missing or removed.
     */
    fun toEvent(lostAuthorSubstitution: Entity)
}
