/*
 * Spring-registered internal category for changes to an issue's allMentionedIssues link, emitting
 * an IssueAllMentionedIssuesActivityItem for each event. It repeats the IssueMentionedProxyEvent
 * override of AbstractIssueMentionedCategory instead of extending that class, so a change to
 * mention proxying means editing both classes.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.IssueAllMentionedIssuesActivityItem
import jetbrains.youtrack.event.security.IssueMentionedProxyEvent
import jetbrains.youtrack.gaprest.RestInternal
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@RestInternal
@Component
open class IssueAllMentionedIssuesCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    /**
     * Derived from the allMentionedIssues property, so it follows a property rename.
     */
    override val acceptedMemberName: String
        get() = XdIssue::allMentionedIssues.getDBName(XdIssue::class.entityType)


    override fun createActivity(e: Event) = IssueAllMentionedIssuesActivityItem(e)

    /**
     * Overrides the DefaultProxyEvent from IssueCategoryMixin, passing this category as the second
     * argument.
     */
    override fun createProxyEvent(e: Event): Event = IssueMentionedProxyEvent(e, this)
}
