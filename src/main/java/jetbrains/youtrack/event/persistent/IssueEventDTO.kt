/*
 * Carries an in-memory event type with the entity ids of its issue and persistent event.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.InMemoryEventType
import jetbrains.exodus.entitystore.EntityId

data class IssueEventDTO(
    val type: InMemoryEventType,
    override val issue: EntityId,
    override val persistentEvent: EntityId
) : PersistentEventContainingDTO, IssueContainingDTO
