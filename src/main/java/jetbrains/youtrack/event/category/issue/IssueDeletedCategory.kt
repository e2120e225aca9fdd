/*
 * Spring-registered category for issue removal that renders events as IssueDeletedActivityItem
 * and, unlike its created counterpart, overrides no getField.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.category.EntityEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.IssueDeletedActivityItem
import org.springframework.stereotype.Component

@Component
open class IssueDeletedCategory : AbstractEventCategory(), EntityEventCategoryMixin, IssueCategoryMixin {
    /**
     * The type check runs first, so the mixin's match only ever sees REMOVE events.
     */
    override fun match(e: Event) = e.type == XdEventType.REMOVE && super<EntityEventCategoryMixin>.match(e)

    override fun createActivity(e: Event) = IssueDeletedActivityItem(e)
}
