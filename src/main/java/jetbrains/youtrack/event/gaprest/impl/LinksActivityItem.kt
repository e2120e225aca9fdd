/*
 * Exposes an issue-link activity's removed and added linked entities as Issue objects, reading
 * them from the event's proxy adapter and wrapping each one through the Xodus database.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestPublic
open class LinksActivityItem(event: Event? = null) : MultiValueActivityItem<Issue>(event) {
    /**
     * The event must be a ProxyEventAdapter; any other event type fails this cast, and the one in
     * added.
     */
    override val removed: List<Issue>
        get() = (event as ProxyEventAdapter).removedLinks.map { wrapLink(it) }

    override val added: List<Issue>
        get() = (event as ProxyEventAdapter).addedLinks.map { wrapLink(it) }

    override fun wrapLink(linkedEntity: Entity): Issue {
        return XodusDatabase.wrap(Issue::class.java, linkedEntity)
    }
}
