package jetbrains.youtrack.event.persistent

/**
 * Called periodically by the event consumer, so that idle live-update connections are kept alive
 * and dead ones are found.
 */
interface PingHandler {
    fun handlePing()
}
