/*
 * Wraps an event whose target is an issue attachment, so the proxy is visible only when the
 * current user may read that attachment.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdIssueAttachment
import kotlinx.dnq.toXd

class AttachmentProxyEvent(event: Event, category: EventCategory) :
    EntityProxyEvent(event, category) {
    /**
     * Converts the raw target to its attachment wrapper before the READ check, so the target must
     * be an attachment entity.
     */
    override fun isVisible(target: Entity) =
        target.toXd<XdIssueAttachment>().isAccessible(Operation.READ)
}
