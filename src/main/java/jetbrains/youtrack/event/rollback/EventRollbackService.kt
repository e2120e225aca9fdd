/*
 * Turns stored event entities of a container into in-memory Event objects that carry before and
 * after values, filtered by event category. Two paths exist: reconstructInMemoryReversedEvents
 * walks all events newest first and rolls each target's properties back through one shared
 * snapshot per target, while createEvents handles one event at a time, either through a matching
 * EventMultiplier or by unwinding that property's history from its current value back to the
 * event. Events whose target link is gone are skipped on both paths by findNextConsistentEvent.
 * For issues, buildSingleContainerInMemoryEvents also hides events of custom fields the logged-in
 * user may not read.
 */
package jetbrains.youtrack.event.rollback

import com.jetbrains.teamsys.dnq.database.PersistentEntityIterableWrapper
import jetbrains.charisma.customfields.persistence.getFields
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.ExodusException
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.exodus.query.metadata.PropertyType
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.getCachedValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.createNode
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.event.rollback.snapshot.DirectEventAccumulationChecker
import jetbrains.youtrack.event.rollback.snapshot.EntityPropertiesHistorySnapshot
import jetbrains.youtrack.event.rollback.snapshot.EntitySnapshot
import jetbrains.youtrack.eventSource.liveUpdateLog
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlin.Pair
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.iterator
import kotlinx.dnq.util.getDBName
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class EventRollbackService {

    /**
     * Injected by Spring; createEvents takes the first entry whose match accepts the event, so the
     * iteration order of this collection decides which multiplier wins when several match.
     */
    @Autowired
    lateinit var systemMultipliers: Collection<EventMultiplier>

    /**
     * Looked up from ServiceLocator on every access rather than stored.
     */
    val queryEngine: YouTrackTransientQueryEngine
        get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

    /**
     * Also resolved on each access; toPropertyEvents reads it once into a local before filtering.
     */
    private val linkNamesService: EventLinkNamesService
        get() = ServiceLocator.getBean("eventLinkNamesService") as EventLinkNamesService

    fun reconstructInMemoryReversedEvents(container: XdEntity): Sequence<Event> {
        return reconstructInMemoryReversedEvents(EventSelector(container.entity))
    }

    fun reconstructInMemoryReversedEvents(selector: EventSelector): Sequence<Event> {
        // A selector without a container cannot be resolved to an entity, so it is rejected up
        // front with IllegalArgumentException.
        val container = selector.container?.toXd<XdEntity>() ?: throw IllegalArgumentException("Can not reconstruct in memory reversed events, selector has undefined container")
        val events = container.getEventsReversed(selector.createNode())
        return sequence {
            // events come newest first, so every next one is older than the previous
            val iterator = events.iterator()
            // Shared by the whole sequence and keyed by target entity, so each target's snapshot
            // sees that target's events in newest-to-oldest order and can roll back step by step;
            // a new map per event would lose the values already rolled back.
            val snapshots = HashMap<Entity, EntityPropertiesHistorySnapshot>()
            var newerEvent: XdAbstractEvent? = null
            while (true) {
                // Events without a target link are skipped, and newerEvent is only updated with
                // events that were yielded, so the order check compares neighbouring consistent
                // events.
                val olderEvent = findNextConsistentEvent(iterator) ?: break
                // Only logs; the yielded order is left as the store returned it.
                maybeWarnAboutOrderViolation(olderEvent, newerEvent)
                yield(constructEvent(olderEvent, snapshots))
                newerEvent = olderEvent
            }
        }
    }

    /**
     * Author matching and the toId bound are applied after the id window is cut, so events by
     * other authors inside the window are skipped, not ended on.
     */
    fun reconstructInMemoryReversedRealEvents(container: XdEntity, fromId: Long, toId: Long, author: XdUser): Iterable<Event> {
        return Iterable {
            // The Iterable builds a fresh sequence on each iteration. Imported events count their
            // ids apart, so only real events are compared. Example: ids 12, 10, 7, 3 with fromId 10
            // and toId 5 drop 12, then keep 10 and 7 if the author matches. 3 is filtered out, but
            // scanning still goes on to the end.
            reconstructInMemoryReversedEvents(container).filter { it.entity?.type == XdRealEvent.entityType }.dropWhile { it.id > fromId }.iterator()
        }.filterLazy { it.author == author && it.id >= toId }
    }

    /**
     * Detects reversed corrupted events of the container.
     */
    fun findReversedCorruptedEvents(container: XdEntity): Sequence<XdAbstractEvent> {
        // One snapshot of the container serves every event of the scan, in the newest-first order
        // given by getEventsReversed.
        val issueSnapshot = EntitySnapshot(container.entity)
        return container.getEventsReversed()
                .asSequence()
                .filter { issueSnapshot.isCorrupted(it) }
    }

    /**
     * Detects direct events of the container which were corrupted by direct accumulation.
     */
    fun findDirectCorruptedEvents(container: XdEntity): Sequence<XdAbstractEvent> {
        // One checker instance is used for every event of the container, in the same reversed
        // order.
        val checker = DirectEventAccumulationChecker()
        return container.getEventsReversed()
                .asSequence()
                .filter { checker.isCorrupted(it) }
    }

    /**
     * Defaults read from the event itself; callers override them to treat the event as a different
     * member or container.
     */
    fun createEvents(
            xdEvent: XdAbstractEvent,
            xdContainer: XdEntity = xdEvent.container,
            propertyChange: Boolean = xdEvent.isPropertyChange,
            memberName: String? = xdEvent.memberName,
            reverse: Boolean = false,
            includedCategories: Set<EventCategory>? = null,
            excludedCategories: Set<EventCategory> = emptySet(),
            customMultipliers: List<EventMultiplier>? = null,
            liveUpdate: Boolean = false
    ): List<Event> {
        // custom multipliers take precedence over system ones
        val multiplier = customMultipliers?.firstOrNull { it.match(xdEvent, memberName) }
                ?: systemMultipliers.firstOrNull { it.match(xdEvent, memberName) }

        // A matching multiplier may still return null, and then the event is built by the default
        // branches below as if no multiplier matched.
        val multipliedEvts = multiplier?.multiply(xdEvent, reverse)
        return if (multipliedEvts != null) {
            multipliedEvts.filter { it.match(includedCategories, excludedCategories) }
        } else {
            when {
                // A missing member name always gives a non-property event, even when
                // propertyChange is true.
                memberName == null -> NonPropertyEventCachedMemberName(xdEvent, null).maybeEvent(includedCategories, excludedCategories)
                // Property changes need both values, so they are rebuilt from the history of that
                // property in toPropertyEvents.
                propertyChange -> toPropertyEvents(xdEvent, xdContainer, memberName, includedCategories, excludedCategories, liveUpdate)
                else -> NonPropertyEventCachedMemberName(xdEvent, memberName).maybeEvent(includedCategories, excludedCategories)
            }
        }
    }

    fun createEvents(xdContainer: XdEntity, xdEvents: XdQuery<XdAbstractEvent>, reverse: Boolean = false, customMultipliers: List<EventMultiplier>? = null): Sequence<Event> {
        return createEvents(xdContainer, xdEvents.asSequence(), reverse, customMultipliers)
    }

    fun createEvents(xdContainer: XdEntity, xdEventSequence: Sequence<XdAbstractEvent>, reverse: Boolean = false, customMultipliers: List<EventMultiplier>? = null): Sequence<Event> {
        // Each stored event can yield zero, one or several events, so the results are flattened
        // lazily in the order of the input.
        return xdEventSequence
                .flatMap { createEvents(it, xdContainer, reverse = reverse, customMultipliers = customMultipliers).asSequence() }
    }

    /**
     * Starts from the property's current value on the target and walks newer-to-older events of
     * that property; each unwind turns the value after an event into the value before it. Example:
     * current value C with events B→C, then A→B: unwinding B→C gives newValue C and oldValue B,
     * then unwinding A→B gives newValue B and oldValue A, and the walk stops there, yielding A→B.
     */
    private fun toPropertyEvents(
            event: XdAbstractEvent,
            xdContainer: XdEntity,
            propName: String,
            includedCategories: Set<EventCategory>?,
            excludedCategories: Set<EventCategory>,
            liveUpdate: Boolean
    ): List<Event> {
        val targetLinkName = event.actualTargetLinkName
        val target = event.entity.getLink(targetLinkName)
                ?: throw IllegalStateException("Event ${event.getEventDebugInfo()} with undefined target")
        var oldValue: Any? = event.getProperty(propName)
        // Built with only the current value, just to test the categories before the history walk
        // is paid for.
        val fakeEvent = event.toPropertyInMemoryEvent(propName, oldValue, null, null, target)

        if (!fakeEvent.match(includedCategories, excludedCategories)) return emptyList()

        var newValue: Any? = null
        val encounterStart = System.nanoTime()
        val reversedPropEvents: Iterable<Entity> = if (xdContainer is XdIssue) {
            getPropEventsReversedOptimised(xdContainer, propName)
        } else {
            getPropEventsReversed(xdContainer, propName)
        }
        // Timing is only measured for live updates and only logged above 20 ms; it covers getting
        // the iterable, not walking it.
        if (liveUpdate) {
            val duration = System.nanoTime() - encounterStart
            // over 20 ms
            if (duration > 20_000_000L) {
                liveUpdateLog.debug { "Reversed events of $propName for $xdContainer took ${duration / 1_000_000} ms" }
            }
        }
        val lns = linkNamesService
        val sameTargetPropEventEntities: Iterable<Entity> =
                if (targetLinkName == ISSUE_TARGET_LINK_NAME) {
                    reversedPropEvents.filterLazy { lns.eventHasOnlyContainerTarget(it) }
                } else {
                    reversedPropEvents.filterLazy { it.getLink(targetLinkName) == target }
                }

        var corrupted = false
        // If the event itself is never reached, the loop runs to the end and oldValue ends as the
        // value before the oldest matching event.
        for (propEvent in sameTargetPropEventEntities.asQuery(XdAbstractEvent)) {
            newValue = oldValue
            try {
                oldValue = propEvent.unwind(newValue)
            } catch (re: RuntimeException) {
                logger.warn { "Failed to unwind ${propEvent.getEventDebugInfo()} while rolling back ${event.getEventDebugInfo()}: $re" }
                corrupted = true
                break
            }
            if (propEvent == event) break
        }
        return if (corrupted) {
            // The corrupted event still goes through the category filter and may be dropped.
            CorruptedEvent(event).maybeEvent(includedCategories, excludedCategories)
        } else {
            listOf(event.toPropertyInMemoryEvent(propName, oldValue, newValue, null, target))
        }
    }

    fun buildSingleContainerInMemoryEvents(xdContainer: XdEntity, xdEvents: XdQuery<XdAbstractEvent>, reverse: Boolean, includedCategories: Set<EventCategory>? = null, excludedCategories: Set<EventCategory> = emptySet()): Sequence<Event> {
        // Names of project custom fields outside the user's readable set; events for those member
        // names are skipped below.
        val prohibitedMemberNames = if (xdContainer is XdIssue) {
            val permittedProjectCustomFields = customFieldsSecurity.getPermittedProjectCustomFieldSet(loggedInUser, Security.CustomFieldsAccess.UNSORTED_READ)
            val names = getFields(xdContainer.project)
                    .asSequence()
                    .filter { it !in permittedProjectCustomFields }
                    .map { it.name }
                    .toSet()
            // An empty set becomes null so the per-event membership test is skipped entirely.
            if (names.isNotEmpty()) names else null
        } else {
            null
        }
        // Events are read lazily from the query, so the field permission set is taken when this
        // method is called, not when the sequence is consumed.
        return sequence {
            val eventIterator = xdEvents.iterator()
            while (true) {
                val event = findNextConsistentEvent(eventIterator) ?: break
                if (prohibitedMemberNames != null && event.memberName in prohibitedMemberNames) continue
                yieldAll(createEvents(event, xdContainer, reverse = reverse,
                        includedCategories = includedCategories, excludedCategories = excludedCategories))
            }
        }
    }

    fun buildMultipleContainerInMemoryEvents(xdEvents: XdQuery<XdAbstractEvent>, reverse: Boolean, includedCategories: Set<EventCategory>? = null, excludedCategories: Set<EventCategory> = emptySet()): Sequence<Event> {
        // Identity transform: only the events are kept, without their containers.
        return buildAndTransformContainerEvents(xdEvents, reverse, includedCategories, excludedCategories, transform = { _, event -> event })
    }

    fun buildContainerEventPairs(xdEvents: XdQuery<XdAbstractEvent>, reverse: Boolean, customMultipliers: List<EventMultiplier>? = null): Sequence<Pair<XdEntity, Event>> {
        return buildAndTransformContainerEvents(xdEvents, reverse, customMultipliers = customMultipliers, transform = { container, event -> container to event })
    }

    /**
     * Each event uses its own container, so the query may mix events from different containers.
     */
    private fun <T> buildAndTransformContainerEvents(
            xdEvents: XdQuery<XdAbstractEvent>,
            reverse: Boolean,
            includedCategories: Set<EventCategory>? = null,
            excludedCategories: Set<EventCategory> = emptySet(),
            customMultipliers: List<EventMultiplier>? = null,
            transform: (XdEntity, Event) -> T
    ): Sequence<T> = sequence {
        val eventIterator = xdEvents.iterator()
        while (true) {
            val event = findNextConsistentEvent(eventIterator) ?: break
            val container = event.container
            createEvents(event, container, reverse = reverse,
                    includedCategories = includedCategories, excludedCategories = excludedCategories,
                    customMultipliers = customMultipliers)
                    .forEach { yield(transform(container, it)) }
        }
    }

    /**
     * Property changes are rolled back through the target's shared snapshot; all other events are
     * wrapped as they are.
     */
    private fun constructEvent(event: XdAbstractEvent, snapshots: MutableMap<Entity, EntityPropertiesHistorySnapshot>): CategorizableEvent = when {
        event.isPropertyChange -> {
            val target = event.target
            snapshots
                    .getOrPut(target) { EntityPropertiesHistorySnapshot(target) }
                    .rollback(event)
        }
        else -> NonPropertyEvent(event)
    }

    /**
     * An event is consistent only while the entity behind its target link still exists.
     */
    private fun checkConsistency(event: XdAbstractEvent): Boolean {
        val targetLinkName = event.actualTargetLinkName
        return event.entity.getLink(targetLinkName) != null
    }

    private fun findNextConsistentEvent(iterator: Iterator<XdAbstractEvent>): XdAbstractEvent? {
        var consistentEvent: XdAbstractEvent? = null
        // Skips inconsistent events until one passes; returns null once the iterator is exhausted.
        while (consistentEvent == null && iterator.hasNext()) {
            val nextPersistent = iterator.next()
            consistentEvent = if (checkConsistency(nextPersistent)) nextPersistent else null
        }
        return consistentEvent
    }

    private fun maybeWarnAboutOrderViolation(olderEvent: XdAbstractEvent?, newerEvent: XdAbstractEvent?) {
        if (olderEvent != null && newerEvent != null) {
            val olderTimestamp = olderEvent.timestamp
            val newerTimestamp = newerEvent.timestamp
            // Equal timestamps pass; only a strictly later timestamp on the older event is
            // reported.
            if (olderTimestamp > newerTimestamp) {
                logger.warn { "Event order violation: ${olderEvent.getEventDebugInfo()} is older than ${newerEvent.getEventDebugInfo()} but has a later timestamp" }
            }
        }
    }

    /**
     * Large text properties are stored as blobs, so they are read through getBlobString rather
     * than getProperty.
     */
    private fun XdAbstractEvent.getProperty(propName: String): Any? = target.let { target ->
        if (isBlobProperty(target, propName)) target.getBlobString(propName) else target.getProperty(propName)
    }

    /**
     * For issues, description and any property whose metadata type is TEXT count as blobs; for the
     * listed other types only the named field does. Example: "description" on an "Article" is a
     * blob, while "summary" on an "Article" is not.
     */
    private fun isBlobProperty(target: Entity, propName: String): Boolean {
        val type = target.type
        return when {
            type == XdIssue.entityType -> {
                propName == XdIssue::description.getDBName()
                        || (DnqUtils.getModelMetaData()
                        .getEntityMetaData(XdIssue.entityType)
                        ?.getPropertyMetaData(propName)
                        ?.type == PropertyType.TEXT)
            }
            type == "IssueWorkItem" -> propName == "description"
            type == XdIssueComment.entityType -> propName == XdIssueComment::text.getDBName()
            type == "Article" -> propName == "description"
            type == "ArticleComment" -> propName == "text"
            else -> false
        }
    }

    /**
     * Retrieves entity iterable of all reversed events of container's field
     */
    private fun getPropEventsReversed(container: XdEntity, propName: String): Iterable<Entity> =
            container.getEventsReversed(PropertyEqual("memberName", propName)).entityIterable

    fun getPropEventsReversedOptimised(issue: XdIssue, propName: String): Iterable<Entity> {
        // The store-level shortcut reverses one stored query; imported and real events joined or
        // sorted by time take the plain path.
        if (issue.eventSequenceType.let { it == XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL || it == XdEventSequenceType.LAYERED }) {
            return getPropEventsReversed(issue, propName)
        }
        // The result is cached in the current persistent transaction under the issue id and
        // property name, so repeat calls in one transaction reuse the same list.
        val session = DnqUtils.getCurrentTransientSession()
        val persistentTransaction = session.persistentTransaction as PersistentStoreTransaction
        return persistentTransaction.getCachedValue(
                "${issue.entityId}.getPropEventsReversedOptimised($propName)"
        ) {
            // Filters the raw stored events by member name, then wraps each in a transient entity
            // and reverses the order of that filtered source.
            getPropEventsFast(persistentTransaction, issue.getEventsReversed().entityIterable, propName)
                    .asReversedTransientList(session)
        } ?: throw ExodusException("getPropEventsReversedOptimised: getCachedValue() returned null")
    }

    private fun getPropEventsFast(txn: PersistentStoreTransaction, events: Iterable<Entity>, propName: String): Iterable<Entity> {
        // Needs the reversed events to be a TreeKeepingEntityIterable that instantiates to a
        // PersistentEntityIterableWrapper; any other shape fails with ClassCastException.
        val left = ((events as TreeKeepingEntityIterable).instantiate() as PersistentEntityIterableWrapper).source
        val store = txn.store
        // The member name is read from the store entity by id, not through the transient layer.
        return left.filterLazy { store.getEntity(it.id).getProperty("memberName") == propName }
    }

    private fun Iterable<Entity>.asReversedTransientList(session: TransientStoreSession): Iterable<Entity> {
        // map materializes every entity into a list first; asReversed then gives a reversed view
        // of that list.
        return this.map { session.newEntity(it) }.asReversed()
    }

    private fun Event.maybeEvent(includedCategories: Set<EventCategory>?, excludedCategories: Set<EventCategory>): List<Event> {
        return if (match(includedCategories, excludedCategories)) listOf(this) else emptyList()
    }

    /**
     * Excluded categories always win. With included null, every category not excluded passes;
     * otherwise the category must be included as well. Example: included {A, B} and excluded {B}
     * lets only A pass.
     */
    private fun Event.match(includedCategories: Set<EventCategory>?, excludedCategories: Set<EventCategory>): Boolean {
        return if (includedCategories == null) {
            category !in excludedCategories
        } else {
            val category = category
            category !in excludedCategories && category in includedCategories
        }
    }

    /**
     * Returns the member name chosen by createEvents instead of reading it from the event again.
     */
    private class NonPropertyEventCachedMemberName(event: XdAbstractEvent, val name: String?) : NonPropertyEvent(event) {
        override val memberName get() = name
    }

    companion object : KLogging() {
        /**
         * Link name of events whose target is an issue; toPropertyEvents compares an event's
         * target link name with it to choose the same-target filter.
         */
        internal val ISSUE_TARGET_LINK_NAME = XdAbstractEvent.linkToTarget(XdIssue)
    }
}
