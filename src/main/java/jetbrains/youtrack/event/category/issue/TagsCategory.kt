/*
 * Issue event category for changes to the "tags" member, registered as the "tagsCategory" bean and
 * marked REST-public. It turns an event into a TagsActivityItem for activity output and a
 * TagsProxyEvent that carries this category.
 */
package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.TagsActivityItem
import jetbrains.youtrack.event.security.TagsProxyEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@Component("tagsCategory")
@RestPublic
class TagsCategory : AbstractEventCategory(),
    EntityMemberEventCategoryMixin,
    IssueCategoryMixin {
    override fun getField(e: Event): IField {
        // Looked up by bean name on every call, not cached; the cast fails if that bean is not an
        // IField.
        return ServiceLocator.getBean("predefinedFieldTag") as IField
    }

    override val acceptedMemberName = "tags"

    override fun createActivity(e: Event): TagsActivityItem {
        return TagsActivityItem(e)
    }

    override fun createProxyEvent(e: Event): Event = TagsProxyEvent(e, this)
}
