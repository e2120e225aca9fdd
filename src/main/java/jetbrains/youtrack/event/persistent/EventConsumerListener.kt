package jetbrains.youtrack.event.persistent

/**
 * A bean that receives every live-update payload the event consumer takes from the ring buffer,
 * and names the handlers that the consumer pings to keep their connections alive.
 */
interface EventConsumerListener {
    val pingHandlers: Collection<PingHandler>

    fun processPayload(payload: Any?)
}
