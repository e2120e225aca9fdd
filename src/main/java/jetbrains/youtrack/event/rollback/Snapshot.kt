package jetbrains.youtrack.event.rollback

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent

/**
 * State of one part of an entity that is rolled back event by event, newest event first. Each
 * rollback returns the in-memory event, or a CorruptedEvent when the event does not fit the state.
 */
interface Snapshot {
    fun rollback(event: XdAbstractEvent): Event
}
