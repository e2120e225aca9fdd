package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * A live-update payload about an entity removed from an issue: target is the removed entity,
 * entityAuthor wrote it, changeAuthor removed it, created and timestamp are when it was written and
 * removed.
 */
interface EntityRemovedDTO : IssueContainingDTO {
    val target: EntityId
    val created: Long
    val timestamp: Long
    val entityAuthor: EntityId
    val changeAuthor: EntityId

    /** The category whose activity the removal is shown as. */
    fun getCategory(): EventCategory

    /** Whether user, who did not remove the entity, may see its removal in project. */
    fun isAccessible(user: XdUser, project: XdProject): Boolean
}
