/*
 * Holds one page of activities, the cursors that bound it and flags for more data at each end,
 * served as a REST entity. Values are stored in the order they were read. The before/after getters
 * swap them for a reversed page, so before and after keep one meaning either way. Every getter
 * uses !!, so reading one on a page built with its defaults throws.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.Activity
import jetbrains.youtrack.event.gaprest.ActivityItem
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
open class ActivityCursorPage(
        private val _activities: List<ActivityItem>? = null,
        private val _firstCursor: String? = null,
        private val _lastCursor: String? = null,
        private val _reverse: Boolean? = null,
        private val _hasBeforeFirst: Boolean? = null,
        private val _hasAfterLast: Boolean? = null
) : Entity() {

    open val reverse: Boolean get() = _reverse!!

    /**
     * Internal cursor key
     */
    @RestInternal
    open val cursor: String get() = _lastCursor!!

    /**
     * Example: with reverse true, first "a" and last "b", beforeCursor is "b" and afterCursor is
     * "a".
     */
    open val beforeCursor: String get() = if (reverse) _lastCursor!! else _firstCursor!!
    open val afterCursor: String get() = if (reverse) _firstCursor!! else _lastCursor!!

    open val hasBefore: Boolean get() = if (reverse) _hasAfterLast!! else _hasBeforeFirst!!
    open val hasAfter: Boolean get() = if (reverse) _hasBeforeFirst!! else _hasAfterLast!!

    open val activities: List<Activity> get() = _activities!!

    override fun isAccessible(): Boolean {
        return true
    }

    /**
     * Example: before "a", after "b" and not reversed give the id "a#b.d".
     */
    override val id: String get() {
        return beforeCursor + "#" + afterCursor + "." + (if (reverse) "r" else "d")
    }
}
