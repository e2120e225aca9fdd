/*
 * Event category for the comment member named text, marked RestPublic; its activities are
 * TextMarkupActivityItem instances.
 */
package jetbrains.youtrack.event.category.comment

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem
import jetbrains.youtrack.event.security.TargetProxyEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component
@RestPublic
open class CommentTextCategory :
        AbstractEventCategory(),
        EntityMemberEventCategoryMixin,
        IssueCommentCategoryMixin {

    /**
     * Ignores the event and fetches the predefinedFieldCommentText bean on every call, so every
     * comment text event maps to the same field.
     */
    override fun getField(e: Event): IField = ServiceLocator.getBean("predefinedFieldCommentText") as IField

    override fun createActivity(e: Event) = TextMarkupActivityItem(e)

    /**
     * An anonymous TargetProxyEvent subclass whose isEnabled is always false, whatever the wrapped
     * event.
     */
    override fun createProxyEvent(e: Event): Event = object : TargetProxyEvent(e, this) {
        override val isEnabled: Boolean
            get() = false
    }

    override val acceptedMemberName = "text"
}
