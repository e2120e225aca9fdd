package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.EntityId

/**
 * A live-update payload about one stored event, referred to by id.
 */
interface PersistentEventContainingDTO {
    val persistentEvent: EntityId
}
