package jetbrains.youtrack.event.source

/**
 * Iterates source events from a starting cursor. firstCursor is where the iteration started and
 * lastCursor where it stands now, so a next page resumes from lastCursor.
 */
interface SourceEventCursorIterator : Iterator<SourceEvent> {
    val firstCursor: SourceEventCursor
    val lastCursor: SourceEventCursor

    /**
     * True when events may lie before firstCursor.
     */
    fun hasPrevious(): Boolean
}
