package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.EntityId

/**
 * A live-update payload about one issue, referred to by id.
 */
interface IssueContainingDTO {
    val issue: EntityId
}
