/*
 * Registers a Spring event category for changes to an attachment's recognizedText member. The
 * entity-member mixin matches events through acceptedMemberName, and the attachments mixin
 * supplies the issue-attachment target and container. Each event becomes a simple string activity
 * item.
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
class AttachmentRecognizedTextCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueAttachmentsCategoryMixin {
    override val acceptedMemberName = "recognizedText"

    override fun getField(e: Event): IField {
        // The field is looked up in the service locator on every call. The cast throws if the bean
        // named here is not an IField.
        return ServiceLocator.getBean("predefinedFieldAttachmentText") as IField
    }

    override fun createActivity(e: Event): SimpleValueActivityItem<String> {
        return SimpleValueActivityItem(e)
    }
}
