/*
 * Cursor over one event source, parsed from a string that is either a terminal marker ("^" or "$")
 * or an entity id with an optional one-character suffix. match decides whether an event lies past
 * the cursor in the chosen direction by comparing the event's source entity id with the parsed id.
 * The companion builds a successor cursor from a fresh id, else from the old id plus a
 * direction-dependent suffix, else from the old presentation string.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSourceCursor

class EventEntityIdSourceCursor(private val initialPresentation: String, val reverse: Boolean) : EventSourceCursor {
    companion object {
        private const val BEFORE_ENTITY_ID = "-"
        private const val AFTER_ENTITY_ID = "+"

        /**
         * Prefers the new id as is; with none, appends '-' to the old id when reverse or '+'
         * otherwise; with neither id it keeps oldPresentation, e.g. no new id, old id X and
         * reverse false give "X+".
         */
        fun create(newEntityId: EntityId?,
                   oldEntityId: EntityId?,
                   oldPresentation: String,
                   reverse: Boolean): EventEntityIdSourceCursor =
            EventEntityIdSourceCursor(newEntityId?.toString()
                    ?: when (oldEntityId) {
                        null -> null
                        else -> when {
                            reverse -> "$oldEntityId$BEFORE_ENTITY_ID"
                            else -> "$oldEntityId$AFTER_ENTITY_ID"
                        }
                    }
                    ?: oldPresentation, reverse)
    }

    // "^" and "$" are terminal cursors without an entity; a trailing '-' or '+' marks an inclusive bound
    override val entityId: EntityId? = when (initialPresentation) {
        "^", "$" -> null
        else -> when {
            // The suffix is only a flag, so it is dropped before the id is parsed.
            initialPresentation.endsWith(BEFORE_ENTITY_ID)
                    || initialPresentation.endsWith(AFTER_ENTITY_ID)
            -> PersistentEntityId.toEntityId(initialPresentation.dropLast(1))
            else -> PersistentEntityId.toEntityId(initialPresentation)
        }
    }

    /**
     * Only the parsed id is rendered, so an inclusive suffix is not carried into presentation;
     * terminal cursors keep their raw string.
     */
    override val presentation: String
        get() = if (entityId != null) {
            entityId.toString()
        } else initialPresentation
    /**
     * These flags are true only when that suffix is present, and null otherwise; match reads one
     * of them depending on direction.
     */
    private val beforeId = if (initialPresentation.endsWith(BEFORE_ENTITY_ID)) true else null
    private val afterId = if (initialPresentation.endsWith(AFTER_ENTITY_ID)) true else null

    override fun match(event: Event): Boolean {
        // Terminal cursors have no id: "$" matches every event when reverse and none otherwise,
        // "^" the opposite; any other cursor without an id throws.
        val thresholdId = entityId ?: when (initialPresentation) {
            "$" -> return reverse
            "^" -> return !reverse
            else -> throw IllegalArgumentException("Can not retrieve events for cursor $initialPresentation, entity id is undefined")
        }
        val eventEntityId = retrieveEntityId(event)
        // Reverse walks toward smaller ids and becomes inclusive (<=) only with '+'; forward walks
        // toward larger ids and becomes inclusive (>=) only with '-'.
        return when {
            reverse -> when {
                afterId != null -> eventEntityId <= thresholdId
                else -> retrieveEntityId(event) < thresholdId
            }
            else -> when {
                beforeId != null -> eventEntityId >= thresholdId
                else -> retrieveEntityId(event) > thresholdId
            }
        }
    }

    /**
     * The cast throws unless the event is a SourceEvent; the id is that of the entity its source
     * resolves for the event.
     */
    override fun retrieveEntityId(event: Event): EntityId =
        (event as SourceEvent).source.toEntity(event).id
}
