package jetbrains.youtrack.event.refactoring.dto

import jetbrains.youtrack.event.refactoring.EventRecreationHandler
import jetbrains.youtrack.event.refactoring.EventRecreationStub
import jetbrains.youtrack.persistent.XdIssueAttachment
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

/**
 * Offers every attachment but drafts, which have no events, for event re-creation: attachments
 * without events get an ADD event.
 */
@Component
class EventRecreationHandlerAttachment : EventRecreationHandler {

    override val entityType: String
        get() = XdIssueAttachment.entityType

    override val stubs: Sequence<EventRecreationStub>
        get() = XdIssueAttachment.all().asSequence().filter { !it.draft }.map(EventRecreationHandlerAttachmentStubs)
}
