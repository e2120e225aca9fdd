/*
 * Categorizes events on an issue's project member, pairing them with the predefinedFieldProject
 * field, a ProjectProxyEvent and a ProjectActivityItem.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.ProjectActivityItem
import jetbrains.youtrack.event.security.ProjectProxyEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@RestPublic
@Component
class ProjectCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueCategoryMixin {
    override val acceptedMemberName = "project"

    /**
     * Ignores the event; the field bean is fetched by name through ServiceLocator on every call
     * and cast to IField.
     */
    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldProject") as IField
    }

    /**
     * Passes this category into the proxy alongside the original event; the declared return type
     * is the plain Event.
     */
    override fun createProxyEvent(e: Event): Event {
        return ProjectProxyEvent(e, this)
    }

    override fun createActivity(e: Event): ProjectActivityItem {
        return ProjectActivityItem(e)
    }
}
