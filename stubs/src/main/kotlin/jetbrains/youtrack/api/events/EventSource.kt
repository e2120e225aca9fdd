// Stand-in for the host's event source contract: one stream of activity events that the activity stream merges.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity

interface EventSource {
    /** Tie-break between sources on equal timestamps, and cursor order. */
    val ordinal: Int
    /** Key of the "activity types" filter. */
    val type: String
    /** Short id written into cursors. */
    val sourceId: String
    /** Effective sources serve selectors without a container. */
    val isEffective: Boolean
    val categories: Set<EventCategory>

    fun match(selector: EventSelector): Boolean

    fun getEvents(selector: EventSelector, descending: Boolean): Sequence<Event>

    /** The entity whose id orders the event within this source. */
    fun toEntity(event: Event): Entity

    fun findEvent(target: Entity?, event: Entity?): Event?
}
