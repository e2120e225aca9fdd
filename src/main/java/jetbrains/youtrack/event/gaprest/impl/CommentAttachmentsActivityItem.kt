/*
 * Reports attachments added to or removed from a comment by reading the link lists of the event as
 * a ProxyEventAdapter and wrapping each linked entity as an IssueAttachment.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
open class CommentAttachmentsActivityItem(_event: Event? = null) : MultiValueActivityItem<IssueAttachment>(_event) {
    /**
     * Rebuilt on every read; the event must be a ProxyEventAdapter or the cast throws.
     */
    override val removed: List<IssueAttachment> get() {
        return (event as ProxyEventAdapter).removedLinks.map(::wrapLink)
    }

    override val added: List<IssueAttachment> get() {
        return (event as ProxyEventAdapter).addedLinks.map(::wrapLink)
    }

    override fun wrapLink(linkedEntity: Entity) = XodusDatabase.wrap(IssueAttachment::class.java, linkedEntity)
}
