package jetbrains.youtrack.event.gaprest.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

/**
 * A change of a member that holds many values. Both lists are read from the event's links on every
 * read, each linked entity wrapped by wrapLink.
 */
@RestPublic
abstract class MultiValueActivityItem<T>(event: Event? = null) : ActivityItemImpl(event) {
    override val removed: List<T>
        get() = event.removedLinks.map { wrapLink(it) }

    override val added: List<T>
        get() = event.addedLinks.map { wrapLink(it) }

    abstract fun wrapLink(linkedEntity: Entity): T
}
