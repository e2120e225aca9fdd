package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityId

/**
 * The id of one activity: its target entity and its stored event entity. Either may be missing,
 * for example an issue-created activity has no stored event.
 */
interface EventId {
    val xdTargetId: EntityId?
    val xdEventId: EntityId?
}
