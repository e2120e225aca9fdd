/*
 * Turns an attachment event into an activity item. The attachments a subclass supplies go to added
 * when the event type is ADD and to removed otherwise. For additions, the author is the
 * attachment's own author when one is set, and the inherited author in every other case.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Attachment
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdBaseAttachment

import kotlinx.dnq.toXd

abstract class AbstractAttachmentActivityItem<A : Attachment>(_event: Event? = null) : CreatedDeletedActivityItem<A>(_event) {
    /**
     * Evaluated once per item; any type other than ADD counts as a removal.
     */
    private val wasAdded by lazy { event.type == XdEventType.ADD }

    override val added: List<A> get() = if (wasAdded) attachments else emptyList()
    /**
     * Exactly one of added and removed returns the attachments; the other is always empty.
     */
    override val removed: List<A> get() = if (wasAdded) emptyList() else attachments

    override val author: User
        get() {
            if (wasAdded) {
                // Assumes the event target is an attachment; any other target makes this cast
                // fail.
                val attachment = event.target.toXd() as XdBaseAttachment
                // A null attachment author falls back to the inherited author.
                return attachment.author?.let { XodusDatabase.wrap(User::class.java, it.entity) }
                    ?: super.author
            }
            return super.author
        }

    protected abstract val attachments: List<A>
}
