/*
 * Supplies issue-specific defaults to every event category that mixes it in: raw Xodus entities
 * are wrapped as Issue, proxy events default to DefaultProxyEvent, and the target type is the
 * XdIssue entity type.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.IssueContainerEventCategoryMixin
import jetbrains.youtrack.event.security.DefaultProxyEvent
import jetbrains.youtrack.gaprest.db.XodusDatabase

interface IssueCategoryMixin : IssueContainerEventCategoryMixin {
    override fun wrapTarget(target: Entity): Issue = XodusDatabase.wrap(Issue::class.java, target)
    override fun createProxyEvent(e: Event): Event = DefaultProxyEvent(e, this)
    override val targetType get() = XdIssue.entityType
}
