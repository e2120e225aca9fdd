package jetbrains.youtrack.event.liveupdate

/**
 * A kind of live-update event. Its id is sent to clients as the event's type.
 */
interface EventType {
    val id: String
}
