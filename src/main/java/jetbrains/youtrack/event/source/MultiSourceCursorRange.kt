/*
 * Records, per source, the first and last entity ids among the events fed to add, starting from a
 * multi-source cursor. Events must be added in iteration order. beforeCursorId and afterCursorId
 * then build combined cursor strings that bound the batch on each side.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.api.events.EventSourceCursor

class MultiSourceCursorRange(eventSources: Collection<EventSource>,
                             initialPresentation: String,
                             reverse: Boolean) {
    private val initialMultiCursor = MultiSourceCursor(eventSources, initialPresentation, reverse)

    private val firstSourceEntityIds = mutableMapOf<EventSourceCursor, EntityId>()
    private val lastSourceEntityIds = mutableMapOf<EventSourceCursor, EntityId>()
    /**
     * In reverse iteration the first event seen is the newest, so the before bound takes the last
     * ids and the after bound the first; these fields alias the same two maps.
     */
    private val beforeSourceEntityIds = with(initialMultiCursor) {
        if (reverse) lastSourceEntityIds else firstSourceEntityIds
    }
    private val afterSourceEntityIds = with(initialMultiCursor) {
        if (reverse) firstSourceEntityIds else lastSourceEntityIds
    }

    /**
     * Sources with no added event fall back to their initial cursor's id plus a suffix, or to the
     * initial string.
     */
    val beforeCursorId: String
        get() = initialMultiCursor.createCursorPresentation(beforeSourceEntityIds)

    val afterCursorId: String
        get() = initialMultiCursor.createCursorPresentation(afterSourceEntityIds)

    fun add(event: Event) {
        val cursor = initialMultiCursor.findCursor(event)
        val entityId = cursor.retrieveEntityId(event)
        // putIfAbsent keeps the earliest id per cursor, while the next line overwrites with the
        // latest one.
        firstSourceEntityIds.putIfAbsent(cursor, entityId)
        lastSourceEntityIds[cursor] = entityId
    }
}
