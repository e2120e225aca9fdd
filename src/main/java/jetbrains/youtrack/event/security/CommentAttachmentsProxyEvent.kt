/*
 * Narrows a comment's attachment links to those the current user may access, and hides the event
 * unless the comment is accessible and some attachment remains.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.persistent.security.issueAttachmentSecurity
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import kotlinx.dnq.toXd

class CommentAttachmentsProxyEvent(event: Event, category: EventCategory) : AssociationProxyEvent(event, category) {
    /**
     * The && short-circuits, so attachment filtering runs only after the comment target passes its
     * check.
     */
    override val isVisible: Boolean get() = issueCommentSecurity.isAccessible(target.toXd()) && super.isVisible

    override fun filterVisibleLinks(entities: Iterable<Entity>): Iterable<Entity> {
        // Captured once per call, so every iterator produced by the returned Iterable shares this
        // instance.
        val attachmentSecurity = issueAttachmentSecurity
        // Lazily yields only the attachments accessible to the current user
        return Iterable {
            object : Iterator<Entity> {
                private val itr = entities.iterator()
                /**
                 * The next element is fetched when the iterator is built, so itr must be declared
                 * above it and initialized before advance runs. For [a ok, b denied, c ok], it
                 * starts at a, next() returns a and skips b to hold c, then next() returns c and
                 * hasNext turns false.
                 */
                private var nextElement = advance()

                private fun advance(): Entity? {
                    while (itr.hasNext()) {
                        val next = itr.next()
                        if (attachmentSecurity.isAccessible(next.toXd())) {
                            return next
                        }
                    }
                    return null
                }

                override fun next(): Entity {
                    val nextEl = this.nextElement ?: throw NoSuchElementException()
                    this.nextElement = advance()
                    return nextEl
                }

                override fun hasNext(): Boolean = this.nextElement != null
            }
        }
    }
}
