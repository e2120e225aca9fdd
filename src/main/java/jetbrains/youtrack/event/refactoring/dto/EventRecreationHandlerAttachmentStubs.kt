/*
 * Builds an event-recreation stub from an attachment's creation time, author and entity. The issue
 * comes from the attachment, or else from its comment, and the last argument is null.
 */
package jetbrains.youtrack.event.refactoring.dto

import jetbrains.youtrack.event.refactoring.EventRecreationStub
import jetbrains.youtrack.persistent.XdIssueAttachment

internal object EventRecreationHandlerAttachmentStubs : (XdIssueAttachment) -> EventRecreationStub {

    override fun invoke(attachment: XdIssueAttachment): EventRecreationStub {
        return EventRecreationStub(
                attachment.created,
                attachment.author,
                attachment.entity,
                attachment.issue ?: attachment.comment?.issue,
                null
        )
    }
}
