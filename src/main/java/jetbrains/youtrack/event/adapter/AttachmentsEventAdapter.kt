/*
 * Turns a single attachment add or remove event into a notification change. It reuses the
 * association adapter's formatting and uses the attachment's name as each entry's text.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.persistent.XdIssueAttachment
import kotlinx.dnq.toXd

class AttachmentsEventAdapter(event: Event) : EntityAssociationEventAdapter<XdIssueAttachment>(event, XdIssueAttachment) {

    /**
     * The event target is the one affected attachment, so one side is a one-element list and the
     * other is empty. For an added file named log.txt, the inherited presentation reads
     * Attachment: +log.txt.
     */
    override val removedValues: Iterable<XdIssueAttachment>
        get() = if (event.type == XdEventType.REMOVE) wrap() else emptyList()

    override val addedValues: Iterable<XdIssueAttachment>
        get() = if (event.type == XdEventType.ADD) wrap() else emptyList()

    override val name: String
        get() = TITLE

    override fun getEntityPresentation(entity: XdIssueAttachment): String? {
        return entity.name
    }

    private fun wrap(): Iterable<XdIssueAttachment> {
        return listOf(event.target.toXd<XdIssueAttachment>())
    }

    companion object {

        private val TITLE = "Attachment"
    }
}
