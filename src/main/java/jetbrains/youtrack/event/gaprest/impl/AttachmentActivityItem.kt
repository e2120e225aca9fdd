/*
 * Exposes an attachment activity whose attachment is the event's target entity, wrapped as an
 * IssueAttachment.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
open class AttachmentActivityItem(_event: Event? = null) : AbstractAttachmentActivityItem<IssueAttachment>(_event) {
    /**
     * Built on first read and then reused; the list always holds exactly one element.
     */
    override val attachments: List<IssueAttachment> by lazy {
        listOf(XodusDatabase.wrap(IssueAttachment::class.java, event.target))
    }
}
