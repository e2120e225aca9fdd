// Stand-in for the host's cursor over the events of one event source: its position, its text form, and which events lie beyond it.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.EntityId

interface EventSourceCursor {
    val entityId: EntityId?
    val presentation: String
    fun match(event: Event): Boolean
    fun retrieveEntityId(event: Event): EntityId
}
