package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event

/**
 * Item for events no category claims: only the common members, nothing added or removed.
 */
open class EmptyActivityItem(event: Event? = null) : ActivityItemImpl(event) {
    override val removed: Any?
        get() = null

    override val added: Any?
        get() = null
}
