/*
 * Registers a Spring event category for renames of an issue attachment. It matches events on the
 * attachment's name member through the entity-member mixin, then adds a check of its own. The
 * attachments mixin supplies the target and container handling, and each matching event becomes a
 * simple string activity item.
 */
package jetbrains.youtrack.event.category.attachment

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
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
class AttachmentRenameCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueAttachmentsCategoryMixin {
    override val acceptedMemberName: String = "name"
    override fun match(e: Event): Boolean {
        // The qualified super picks the entity-member mixin's match from the inherited ones. An
        // event whose old value is null is rejected, so only a change away from an existing name
        // counts as a rename.
        return super<EntityMemberEventCategoryMixin>.match(e) && e.oldPropertyValue != null
    }

    override fun getField(e: Event): IField {
        return ServiceLocator.getBean("predefinedFieldAttachmentName") as IField
    }

    override fun createActivity(e: Event): SimpleValueActivityItem<String> {
        return SimpleValueActivityItem(e)
    }
}
