/*
 * Reads issue activity events through an EventMergeSource and filters them before returning them.
 * Single-issue methods check only each event's visibility, while multi-issue methods also check
 * READ access on the event's issue. Cursor-based methods first build a cursor from its string form
 * and use it as an extra predicate. findEvent instead queries the injected EventSource list
 * directly.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.event.category.EventCategorizer
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.session
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("multiSourceEventProvider")
open class MultiSourceEventProvider {

    @Autowired
    private lateinit var sources: List<EventSource>

    @Autowired
    private lateinit var eventMergeSource: EventMergeSource

    @Autowired
    private lateinit var categorizer: EventCategorizer

    fun getSingleIssueEventMerges(selector: EventSelector, sourceTypes: Set<String>?): Iterable<EventMerge> {
        val defaultCategory = categorizer.getDefaultCategory()
        // Keeps only merges whose isVisible check passes with a predicate that rejects events of
        // the default category.
        return eventMergeSource.getDirectEventMerges(selector, sourceTypes)
                .filter { it.isVisible { event -> event.getCategory() != defaultCategory } }
                .asIterable()
    }

    fun getSingleIssueEvents(selector: EventSelector, reverse: Boolean): Sequence<Event> {
        return eventMergeSource
                .getEvents(selector, reverse)
                .map { it.getCategory().createProxyEvent(it) }
                .filter(Event::isVisible)
    }

    fun getSingleIssueSourceEvents(selector: EventSelector, cursorPresentation: String, reverse: Boolean): Sequence<SourceEvent> {
        val cursor = eventMergeSource.createCursor(selector, cursorPresentation, reverse)
        return eventMergeSource.getSourceEvents(selector, reverse) { cursor.match(it) && it.isVisible }
    }

    fun getSingleIssueSourceEventWindow(selector: EventSelector, event: Event, reverse: Boolean, windowSize: Int): List<SourceEvent> {
        val timestamp: Long = event.timestamp
        val eventsInTime = eventMergeSource.getSourceEvents(selector.limitTime(timestamp, timestamp), reverse) { it.isVisible }.toList()
        return if (eventsInTime.size < windowSize) {
            // Example: windowSize 10 with 5 events at the timestamp leaves 5 slots, giving 2
            // before and 3 after, since the odd slot goes after. Slots are not moved to the other
            // side when one side has fewer events.
            val beforeWindow = (windowSize - eventsInTime.size) / 2
            // Reads backwards from just before the timestamp so that take keeps the nearest
            // earlier events. It is reversed again below to restore time order.
            val eventsBeforeReverse = eventMergeSource.getSourceEvents(selector.limitTime(null, timestamp - 1), true) { it.isVisible }.take(beforeWindow)
            val afterWindow = windowSize - eventsInTime.size - beforeWindow
            val eventsAfterDirect = eventMergeSource.getSourceEvents(selector.limitTime(timestamp + 1, null), false) { it.isVisible }.take(afterWindow)
            if (reverse) {
                // In reverse mode the later events come first and the earlier ones, still in
                // reverse order, come last.
                eventsAfterDirect.toList().reversed() + eventsInTime + eventsBeforeReverse
            } else {
                eventsBeforeReverse.toList().reversed() + eventsInTime + eventsAfterDirect
            }
        } else {
            // When the timestamp alone fills the window, no neighbouring events are fetched.
            eventsInTime.take(windowSize)
        }
    }

    /**
     * Copies the selector with new time bounds, keeping its other fields. Null is passed for the
     * open side of the range.
     */
    private fun EventSelector.limitTime(start: Long?, end: Long?): EventSelector = EventSelector(issue, author, categories, start, end, eventNode)

    fun getMultipleIssueEvents(selector: EventSelector, reverse: Boolean): Sequence<Event> {
        return eventMergeSource.getEvents(selector, reverse).map { it.getCategory().createProxyEvent(it) }.filterAccessible()
    }

    fun getMultipleIssueSourceEvents(selector: EventSelector, cursorPresentation: String, reverse: Boolean): Sequence<SourceEvent> {
        val cursor = eventMergeSource.createCursor(selector, cursorPresentation, reverse)
        return eventMergeSource
                .getEventsWithSources(selector, reverse)
                .map { (source, event) -> SourceEvent(source, event.getCategory().createProxyEvent(event)) }
                .filterAccessible { cursor.match(it) }
    }

    private fun <T : Event> Sequence<T>.filterAccessible(filter: ((T) -> Boolean)? = null): Sequence<T> {
        // read access is checked once per issue
        val issueAccessCache: MutableMap<Entity, Boolean> = mutableMapOf()
        return this.filter { event ->
            if (filter?.invoke(event) != false) {
                issueAccessCache.getOrPut(event.issue) { event.issue.toXd<XdIssue>().isAccessible(Operation.READ) } && event.isVisible
            } else {
                false
            }
        }
    }

    fun createCursorRange(selector: EventSelector, cursorPresentation: String, reverse: Boolean): MultiSourceCursorRange {
        return eventMergeSource.createCursorRange(selector, cursorPresentation, reverse)
    }

    fun findEvent(id: String): Event? {
        val eventId = id.toEventId()
        val targetEntity = eventId.xdTargetId?.let { transientEntityStore.session.getEntity(it) }
        val eventEntity = eventId.xdEventId?.let { transientEntityStore.session.getEntity(it) }
        // mapNotNull runs eagerly, so every source is queried even after one returns an event, and
        // the first non-null result wins.
        return sources
                .mapNotNull { it.findEvent(targetEntity, eventEntity) }
                .firstOrNull()
    }
}
