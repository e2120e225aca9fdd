/*
 * Supplies the shared issue-attachment behavior for attachment event categories. The target type
 * is the issue attachment entity type, and the container is the issue. Raw entities are wrapped as
 * IssueAttachment through XodusDatabase, and events are wrapped in a TargetProxyEvent built with
 * the implementing category.
 */
package jetbrains.youtrack.event.category.attachment

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.IssueContainerEventCategoryMixin
import jetbrains.youtrack.event.security.TargetProxyEvent
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdIssueAttachment

interface IssueAttachmentsCategoryMixin : IssueContainerEventCategoryMixin {
    override val targetType: String
        get() = XdIssueAttachment.entityType

    override fun wrapTarget(target: Entity): IssueAttachment {
        return XodusDatabase.wrap(IssueAttachment::class.java, target)
    }

    override fun createProxyEvent(e: Event): Event {
        return TargetProxyEvent(e, this)
    }
}
