/*
 * Wraps an event whose target is an issue comment, so the proxy is visible only when the current
 * user may read that comment.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.toXd

class CommentProxyEvent(event: Event, category: EventCategory) :
    EntityProxyEvent(event, category) {
    /**
     * Converts the raw target to its comment wrapper before the READ check.
     */
    override fun isVisible(target: Entity) =
        target.toXd<XdIssueComment>().isAccessible(Operation.READ)
}
