/*
 * Spring-registered, publicly exposed category for changes to an issue's description member,
 * reported against the predefined description field and rendered as a text markup activity.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@RestPublic
@Component
open class DescriptionCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    /**
     * A hard-coded literal, so unlike the getDBName-based categories it does not follow a property
     * rename.
     */
    override val acceptedMemberName: String
        get() = "description"

    /**
     * The field bean is fetched on each call, and e is not used.
     */
    override fun getField(e: Event) = ServiceLocator.getBean("predefinedFieldDescription") as IField

    override fun createActivity(e: Event) = TextMarkupActivityItem(e)
}
