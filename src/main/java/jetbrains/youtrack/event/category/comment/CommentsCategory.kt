/*
 * Event category built on AddEntityCategoryMixin rather than the member mixin, and marked
 * RestPublic; each event becomes a CommentActivityItem.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.charisma.keyword.predefinedFieldComments
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.AddEntityCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.CommentActivityItem
import org.springframework.stereotype.Component

@Component
@RestPublic
open class CommentsCategory :
        AbstractEventCategory(),
        AddEntityCategoryMixin,
        IssueCommentCategoryMixin {
    /**
     * This is the only category in this package that sets isGroupHead; the others here do not
     * override it.
     */
    override val isGroupHead = true

    /**
     * Returns predefinedFieldComments for every event, ignoring the argument.
     */
    override fun getField(e: Event): IField = predefinedFieldComments

    override fun createActivity(e: Event) = CommentActivityItem(e)
}
