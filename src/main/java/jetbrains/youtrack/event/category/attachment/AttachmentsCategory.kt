/*
 * Registers a Spring event category for attachment events on the whole attachment entity rather
 * than on one of its members. The entity mixin matches on the target, and the attachments mixin
 * supplies the issue-attachment target and container handling. Each event becomes an
 * AttachmentActivityItem.
 */
package jetbrains.youtrack.event.category.attachment

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.category.EntityEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.AttachmentActivityItem
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

@RestPublic
@Component
class AttachmentsCategory : AbstractEventCategory(), EntityEventCategoryMixin, IssueAttachmentsCategoryMixin {

    override fun match(e: Event): Boolean {
        // Events that name a member, such as name, recognizedText, permittedGroup or
        // permittedUser, belong to the member-level categories. Because the null check runs first,
        // it short-circuits before the inherited match.
        return e.memberName == null && super<EntityEventCategoryMixin>.match(e)
    }

    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldAttachments") as IField
    }

    override fun createActivity(e: Event): AttachmentActivityItem {
        return AttachmentActivityItem(e)
    }
}
