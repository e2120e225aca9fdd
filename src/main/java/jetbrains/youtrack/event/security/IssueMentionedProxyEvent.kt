/*
 * Keeps only the mentioned entities the security service reports accessible. Matches are copied
 * eagerly into a new list on each read of the links.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

open class IssueMentionedProxyEvent(event: Event, category: EventCategory) : AssociationProxyEvent(event, category) {
    override fun filterVisibleLinks(entities: Iterable<Entity>): Iterable<Entity> {
        return entities.filterTo(ArrayList()) { security.isAccessible(it.toXd()) }
    }
}
