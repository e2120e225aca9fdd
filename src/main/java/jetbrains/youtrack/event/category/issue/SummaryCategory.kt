/*
 * Categorizes events on an issue's summary member, supplying the predefinedFieldSummary field and
 * a string-typed SimpleValueActivityItem; with no createProxyEvent override, the supertype's proxy
 * behavior applies.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.SimpleValueActivityItem
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@RestPublic
@Component
class SummaryCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    override val acceptedMemberName = "summary"

    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldSummary") as IField
    }

    /**
     * The String type argument fixes the item's value type; the item is built straight from the
     * event.
     */
    override fun createActivity(e: Event): SimpleValueActivityItem<String> {
        return SimpleValueActivityItem(e)
    }
}
