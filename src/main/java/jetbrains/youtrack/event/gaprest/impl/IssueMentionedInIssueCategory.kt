/*
 * A Spring component defining an issue-mention event category whose accepted member is the
 * database name of XdIssue's mentionedInIssues link.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.issue.AbstractIssueMentionedCategory
import jetbrains.youtrack.gaprest.RestInternal
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType
import org.springframework.stereotype.Component

@Component
@RestInternal
open class IssueMentionedInIssueCategory : AbstractIssueMentionedCategory() {

    /**
     * The name is resolved again on each read rather than stored.
     */
    override val acceptedMemberName: String get() = XdIssue::mentionedInIssues.getDBName(XdIssue::class.getEntityType())
}
