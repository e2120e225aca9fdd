/*
 * Narrows the tags linked by an association event to those the logged-in user may see. It drops
 * the star tag and any tag that the tag-security read check rejects.
 */
package jetbrains.youtrack.event.security

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.tagSecurity
import kotlinx.dnq.toXd

class TagsProxyEvent(event: Event, category: EventCategory) : AssociationProxyEvent(event, category) {

    override fun filterVisibleLinks(entities: Iterable<Entity>): Iterable<Entity> {
        val user = loggedInUser
        val tagStarName = starService.starName
        return entities.filter {
            val tag = it.toXd<XdIssueTag>()
            // Both conditions must hold, and the name test runs first, so the star tag never
            // reaches the security check.
            tag.name != tagStarName && tagSecurity.canReadIgnoreUpdateUser(tag, user)
        }
    }
}
