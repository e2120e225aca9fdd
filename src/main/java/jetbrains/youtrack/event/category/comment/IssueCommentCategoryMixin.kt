/*
 * Supplies the issue-comment specifics for an event category built on the issue container mixin.
 * Events target entities of the XdIssueComment type, and raw target entities are wrapped as
 * IssueComment through the Xodus database. Each event is replaced by a TargetProxyEvent bound to
 * this category.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.charisma.persistent.IssueComment
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.IssueContainerEventCategoryMixin
import jetbrains.youtrack.event.security.TargetProxyEvent
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdIssueComment

interface IssueCommentCategoryMixin : IssueContainerEventCategoryMixin {
    override val targetType: String get() = XdIssueComment.entityType

    override fun wrapTarget(target: Entity): IssueComment = XodusDatabase.wrap(IssueComment::class.java, target)

    /**
     * The event is shown only to users who can access the comment.
     */
    override fun createProxyEvent(e: Event): Event {
        return TargetProxyEvent(e, this)
    }
}
