package jetbrains.youtrack.event.source

/**
 * A position in the merged activity stream. The id is the cursor's string form, which the client
 * sends back to resume from this position.
 */
interface SourceEventCursor {
    val id: String

    /**
     * True when the event lies beyond this position in the given direction.
     */
    fun match(event: SourceEvent, reverse: Boolean): Boolean
}
