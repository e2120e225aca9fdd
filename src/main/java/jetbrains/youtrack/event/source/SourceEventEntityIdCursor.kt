/*
 * Marks a position in one source's event stream as an entity id plus a before or after flag. The
 * text form is the source id, ".", the entity part, then "+" for after or "-" for before. fromId
 * parses that text back, and match tells whether an event lies on the cursor's side in the given
 * order.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.api.events.EventSource

class SourceEventEntityIdCursor(
    val source: EventSource,
    val entityId: EntityId?,
    val after: Boolean
) : SourceEventCursor {

    companion object {
        private const val BEFORE_ENTITY_ID = "-"
        private const val AFTER_ENTITY_ID = "+"
        const val SOURCE_DELIMITER = "."

        fun fromId(sourceCursorId: String): SourceEventEntityIdCursor {
            // Exactly two parts are required, so a source id or entity part that contains "." is
            // rejected. For example, "s.^+" gives source "s", no entity id and after = true.
            val (sourceId, cursorId) = sourceCursorId
                .split(SOURCE_DELIMITER)
                .takeIf {
                    it.size == 2
                }?.take(2)
                ?: throw IllegalArgumentException("Incorrect format of cursor id = $sourceCursorId")
            val source = eventMergeSource.findSource(sourceId)
            // "^" and "$" mark a cursor without an entity id
            val entityId = cursorId
                .dropLast(1)
                .takeIf {
                    !listOf("^", "$").contains(it)
                }?.run(PersistentEntityId::toEntityId)
            val after = when (cursorId.last().toString()) {
                BEFORE_ENTITY_ID -> false
                AFTER_ENTITY_ID -> true
                else -> throw IllegalArgumentException("Incorrect format of cursor id = $sourceCursorId")
            }
            return SourceEventEntityIdCursor(source, entityId, after)
        }
    }

    override val id: String get() {
        val flag = if (after) AFTER_ENTITY_ID else BEFORE_ENTITY_ID
        // A missing entity id is written as "^" for after and "$" for before, and fromId reads
        // either one back as null.
        val entityPart = entityId ?: (if (after) "^" else "$")
        return "${source.sourceId}${SOURCE_DELIMITER}${entityPart}$flag"
    }

    override fun match(event: SourceEvent, reverse: Boolean): Boolean {
        // With entity id 5 going forward, an after cursor accepts ids above 5 and a before cursor
        // accepts 5 and above. In reverse, after accepts 5 and below, and before accepts only ids
        // below 5.
        return entityId?.let {
            val currentId = source.toEntity(event).id
            if (reverse) {
                if (after) {
                    currentId <= it
                } else {
                    currentId < it
                }
            } else {
                if (after) {
                    currentId > it
                } else {
                    currentId >= it
                }
            }

        } ?: (after != reverse)
    }
}
