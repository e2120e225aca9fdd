/*
 * Keeps only the current user's own star tag, so other users' stars and other tags leave no links
 * and the event becomes invisible.
 */
package jetbrains.youtrack.event.security

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.toXd

class StarProxyEvent(event: Event, category: EventCategory) : AssociationProxyEvent(event, category) {
    override fun filterVisibleLinks(entities: Iterable<Entity>): Iterable<Entity> {
        val user = loggedInUser
        val starName = starService.starName
        // Each entity is converted to XdIssueTag, and a match needs both the star name and the
        // owner to be equal.
        return entities.filterTo(ArrayList()) { it.toXd<XdIssueTag>().let { tag -> tag.name == starName && tag.owner == user } }
    }
}
