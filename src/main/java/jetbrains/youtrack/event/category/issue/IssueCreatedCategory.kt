/*
 * Spring-registered public category for issue creation, reported against the predefined created
 * field and rendered as an IssueCreatedActivityItem.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.AddEntityCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.IssueCreatedActivityItem
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@RestPublic
@Component
open class IssueCreatedCategory : AbstractEventCategory(), AddEntityCategoryMixin, IssueCategoryMixin {
    /**
     * super<AddEntityCategoryMixin> picks that mixin's match from the several inherited ones, and
     * its result is then narrowed to ADD events only.
     */
    override fun match(e: Event): Boolean {
        return super<AddEntityCategoryMixin>.match(e) && e.type == XdEventType.ADD
    }

    /**
     * The field bean is fetched on each call, and e is not used.
     */
    override fun getField(e: Event) = ServiceLocator.getBean("predefinedFieldCreated") as IField

    override fun createActivity(e: Event) = IssueCreatedActivityItem(e)
}
