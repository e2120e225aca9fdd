/*
 * A Spring component with the same shape as the issue-mention category, but keyed to the database
 * name of XdIssue's mentionedInIssueComments link, resolved against the XdIssue entity type on
 * every read.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.issue.AbstractIssueMentionedCategory
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.mentionedInIssueComments
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType
import org.springframework.stereotype.Component

@Component
@RestInternal
open class IssueMentionedInIssueCommentCategory : AbstractIssueMentionedCategory() {

    override val acceptedMemberName: String get() = XdIssue::mentionedInIssueComments.getDBName(XdIssue::class.getEntityType())
}
