/*
 * Spring-registered internal category for changes to an issue's mentionedUsers link, turning each
 * event into an IssueMentionActivityItem. The member name comes from getDBName on the XdIssue
 * entity type, so it tracks the property's stored name instead of a literal.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.IssueMentionActivityItem
import jetbrains.youtrack.gaprest.RestInternal
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@RestInternal
@Component
open class IssueMentionCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    /**
     * The users the issue mentions, as CommentMentionCategory for comments; keeps the mixin's
     * DefaultProxyEvent.
     */
    override val acceptedMemberName: String
        get() = XdIssue::mentionedUsers.getDBName(XdIssue::class.entityType)

    override fun createActivity(e: Event) = IssueMentionActivityItem(e)
}
