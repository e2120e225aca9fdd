/*
 * Turns the injected event sources into lazy event sequences. A selector picks the sources, and a
 * merging iterator interleaves their events. The results are then grouped into merges or yielded
 * as source-tagged proxy events, which can be filtered or resumed from a cursor. Single events are
 * looked up by id, and sources are looked up by sourceId.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMerge
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.merge.EventMergeImpl
import jetbrains.youtrack.event.merge.group
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.session
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class EventMergeSource {
    @Autowired
    internal lateinit var sources: List<EventSource>
    /**
     * Sources are split by isEffective once, on first use. A selector with a container reads the
     * non-effective half, and every other selector reads the effective half.
     */
    private val generalSources by lazy { sources.filterNot(EventSource::isEffective) }
    private val effectiveSources by lazy { sources.filter(EventSource::isEffective) }

    /**
     * Groups are built from the reverse-ordered stream, and each group list is then reversed in
     * place. Events inside one merge therefore run opposite to the order of the merges.
     */
    fun getReverseEventMerges(selector: EventSelector, types: Set<String>? = null): Sequence<EventMerge> {
        // The anonymous Sequence builds a fresh merging iterator on every iteration, so the result
        // can be walked more than once.
        return group(object : Sequence<Event> {
            override fun iterator() = iterator(selector, reverse = true, types)
        }).map {
            (it as MutableList<Event>).reverse()
            EventMergeImpl(it)
        }
    }

    fun getDirectEventMerges(selector: EventSelector, types: Set<String>? = null): Sequence<EventMerge> {
        return group(object : Sequence<Event> {
            override fun iterator() = iterator(selector, reverse = false, types)
        }).map {
            EventMergeImpl(it)
        }
    }

    private fun iterator(
        selector: EventSelector,
        reverse: Boolean,
        types: Set<String>? = null
    ): SourceMergingEventIterator {
        return SourceMergingEventIterator(selector.getSelectedSources(types), selector, reverse)
    }

    fun getSourceProxyEventCursorIterator(
        firstCursorId: String?,
        selector: EventSelector,
        reverse: Boolean,
        filter: ((SourceEvent) -> Boolean)? = null
    ): SourceEventMultiCursorIterator {
        // Cursor iteration uses the sources sorted by ordinal, so the cursor is built against a
        // stable source order.
        val eventSources = selector.extractOrderedSources()
        return SourceEventMultiCursorIterator(
            eventSources,
            selector,
            reverse,
            SourceEventMultiCursor.fromId(eventSources, firstCursorId, reverse),
            filter
        )
    }

    fun getSourceProxyEvents(
        selector: EventSelector,
        reverse: Boolean,
        filter: ((SourceEvent) -> Boolean)? = null
    ) = object : Sequence<SourceEvent> {
        // Unlike the merge methods, no type restriction is applied here. The optional filter is
        // added lazily as a sequence step.
        override fun iterator() = SourceMergingSourceEventIterator(selector.getSelectedSources(), selector, reverse)
    }.let {
        if (filter != null) {
            it.filter(filter)
        } else {
            it
        }
    }

    internal fun EventSelector.extractOrderedSources() = getSelectedSources().sortedBy { it.ordinal }

    private fun EventSelector.getSelectedSources(types: Set<String>? = null) =
        (if (container != null) generalSources ?: effectiveSources else effectiveSources)
            .let { sources->
                if (types == null) {
                    sources
                } else {
                    // A non-null types set keeps only sources whose type it contains, so an empty
                    // set leaves no sources.
                    sources.filter { types.contains(it.type) }
                }
            }
            .filter { it.match(this) }

    /**
     * mapNotNull asks every source of the chosen kind before firstOrNull takes the first hit. An
     * entity removed in the database makes the lookup return null.
     */
    fun findProxyEvent(id: String, effective: Boolean): SourceEvent? = try {
        val eventId = id.toEventId()
        val targetEntity = eventId.xdTargetId?.let { transientEntityStore.session.getEntity(it) }
        val eventEntity = eventId.xdEventId?.let { transientEntityStore.session.getEntity(it) }
        (if (effective) effectiveSources else generalSources).mapNotNull { source ->
            source.findEvent(targetEntity, eventEntity)?.let { event ->
                SourceEvent(source, event.category.createProxyEvent(event) as ProxyEventAdapter)
            }
        }.firstOrNull()
    } catch (e: EntityRemovedInDatabaseException) {
        null
    }

    /**
     * Throws NoSuchElementException when no source has this id.
     */
    fun findSource(id: String) = sources.first { it.sourceId == id }
}
