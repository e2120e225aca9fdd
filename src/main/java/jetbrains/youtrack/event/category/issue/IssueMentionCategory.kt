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
     * Same member as IssueAllMentionedIssuesCategory; this category keeps the mixin's
     * DefaultProxyEvent and builds a different activity item.
     */
    override val acceptedMemberName: String
        get() = XdIssue::allMentionedIssues.getDBName(XdIssue::class.entityType)

    override fun createActivity(e: Event) = IssueMentionActivityItem(e)
}
