/*
 * Event category for the comment member named usesMarkdown, marked RestPublic. Each event becomes
 * a UsesMarkupActivityItem, while proxy events, fields and everything else come from the inherited
 * defaults.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import org.springframework.stereotype.Component

@Component
@RestPublic
open class CommentUsesMarkdownCategory :
        AbstractEventCategory(),
        EntityMemberEventCategoryMixin,
        IssueCommentCategoryMixin {

    override fun createActivity(e: Event) = UsesMarkupActivityItem(e)

    override val acceptedMemberName = "usesMarkdown"
}
