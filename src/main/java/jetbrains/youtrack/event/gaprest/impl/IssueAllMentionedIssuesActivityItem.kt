/*
 * Exposes the issues linked by a mention event. The added and removed lists are rebuilt on every
 * access by mapping the event's link entities through wrapLink, which converts each entity to an
 * Issue with toKt.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.db.util.toKt

class IssueAllMentionedIssuesActivityItem(e: Event? = null) : MultiValueActivityItem<Issue>(e) {

    override val removed: List<Issue>
        get() {
            return event.removedLinks.map { wrapLink(it) }
        }
    override val added: List<Issue>
        get() {
            return event.addedLinks.map {
                wrapLink(it)
            }
        }

    override fun wrapLink(linkedEntity: Entity): Issue = linkedEntity.toKt()
}
