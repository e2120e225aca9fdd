/*
 * Categorizes issue visibility changes; matching and activity creation come from the supertypes,
 * and this class only supplies the field.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.VisibilityCategoryMixin
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@RestPublic
@Component
class IssueVisibilityCategory : AbstractEventCategory(),
        VisibilityCategoryMixin,
        IssueCategoryMixin {
    /**
     * Ignores the event and returns the predefinedFieldVisibleTo bean, resolved anew through
     * ServiceLocator on each call.
     */
    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldVisibleTo") as IField
    }
}
