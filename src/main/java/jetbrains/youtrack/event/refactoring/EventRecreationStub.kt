/*
 * Immutable holder of a timestamp, optional author and issue, a target entity and an optional
 * event entity.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

data class EventRecreationStub(
    val timestamp: Long,
    val author: XdUser?,
    val target: Entity,
    val issue: XdIssue?,
    val event: Entity?
)
