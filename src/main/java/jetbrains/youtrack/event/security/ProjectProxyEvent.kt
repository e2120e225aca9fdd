/*
 * Filters project links down to entities the current user, read once per call, may access with
 * READ_BASIC. Matches are copied into a new list on each access.
 */
package jetbrains.youtrack.event.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

class ProjectProxyEvent(event: Event, category: EventCategory) : AssociationProxyEvent(event, category) {
    override fun filterVisibleLinks(entities: Iterable<Entity>): Iterable<Entity> {
        val user = loggedInUser
        return entities.filterTo(ArrayList()) { security.isAccessible(it.toXd(), Operation.READ_BASIC, user) }
    }
}
