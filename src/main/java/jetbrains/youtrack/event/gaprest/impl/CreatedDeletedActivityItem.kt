package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

/**
 * An entity that was created or deleted; subclasses say what the two lists hold.
 */
@RestPublic
abstract class CreatedDeletedActivityItem<T>(event: Event? = null) : ActivityItemImpl(event) {
    abstract override val added: List<T>
    abstract override val removed: List<T>
}
