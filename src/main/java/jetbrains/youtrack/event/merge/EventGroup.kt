package jetbrains.youtrack.event.merge

import jetbrains.youtrack.api.events.Event

/**
 * Splits source sequence into several groups of working-neighbor events
 * @see [EventGroupIterator]
 */
fun Sequence<Event>.group(): Sequence<List<Event>> = Sequence { EventGroupIterator(this) }

/**
 * Splits source list into several groups of working-neighbor events
 * @see [EventGroupIterator]
 */
fun List<Event>.group(): Sequence<List<Event>> = asSequence().group()

/**
 * Same as [Sequence.group], called as a plain function.
 */
@JvmName("groupOf")
fun group(events: Sequence<Event>): Sequence<List<Event>> = events.group()
