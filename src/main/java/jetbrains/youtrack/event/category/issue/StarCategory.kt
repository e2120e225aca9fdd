/*
 * Categorizes events on an issue's star member, supplying the predefinedFieldStar field, a
 * StarProxyEvent wrapper and a StarActivityItem.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.StarActivityItem
import jetbrains.youtrack.event.security.StarProxyEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component
open class StarCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    override val acceptedMemberName = "star"

    override fun createProxyEvent(e: Event): Event {
        return StarProxyEvent(e, this)
    }

    /**
     * Returns the same bean for every event, looked up by name through ServiceLocator on each
     * call.
     */
    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldStar") as IField
    }

    override fun createActivity(e: Event): StarActivityItem {
        return StarActivityItem(e)
    }
}
