package jetbrains.youtrack.event.persistent

/**
 * A live-update event that names its type; null when it has none.
 */
interface ITypedEvent {
    fun getEventType(): String?
}
