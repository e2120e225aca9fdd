package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

/**
 * A change of a member that holds one value; removed is the old value and added the new one.
 */
@RestPublic
abstract class SingleValueActivityItem<T>(event: Event? = null) : ActivityItemImpl(event) {
    abstract override val removed: T?
    abstract override val added: T?
}
