/*
 * Limits issue-link events to linked issues the current user may access. The event is shown only
 * when its member name is a known link association and some filtered link remains.
 */
package jetbrains.youtrack.event.security

import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlinx.dnq.toXd

class LinksProxyEvent(event: Event, category: EventCategory) : AssociationProxyEvent(event, category) {
    override fun filterVisibleLinks(entities: Iterable<Entity>): Iterable<Entity> {
        // Captured once per call and shared by every iterator built from the returned Iterable.
        val issueSecurity = issueSecurity
        // Lazily yields only the linked issues accessible to the current user
        return Iterable {
            object : Iterator<Entity> {
                private val itr = entities.iterator()
                /**
                 * Holds the next accessible element, or null once the input is used up, and
                 * hasNext relies on it. Each iterator() call starts a fresh pass over entities.
                 */
                private var nextElement = advance()

                private fun advance(): Entity? {
                    while (itr.hasNext()) {
                        val next = itr.next()
                        if (issueSecurity.isAccessible(next.toXd())) {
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

    /**
     * Checked first, so no filtering happens for member names missing from the association map for
     * both directions.
     */
    override val isVisible: Boolean get() =
            linkAssociationsCache.getAssociations(LinkDirection.BOTH)[event.memberName] != null
                    && super.isVisible
}
