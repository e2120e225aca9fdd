/*
 * Builds Exodus query nodes from an event selector and fetches the events that link to an entity.
 * The optional filters are combined by a null-skipping `and`, so an absent filter adds no
 * condition. Real and imported events come from the entity's change handler, through its two event
 * factories, and each query is restricted to the entity by toTargetNode. eventSequenceType chooses
 * whether the result holds real events, imported events, both one after the other, or both merged
 * by timestamp.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.asQuery
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query
import kotlinx.dnq.query.reversed

/**
 * The filters nest to the right as memberName AND (author AND (custom AND range)), and any null
 * one is dropped. If only the author is set, the bare LinkEqual is returned, and with no filters
 * the result is null.
 */
fun EventSelector.createNode(): NodeBase? {
    val rangeNode = createTimeIntervalNode("timestamp")
    val authorNode = author?.let { LinkEqual("author", it) }
    val memberNameNode = memberName?.let { PropertyEqual("memberName", it) }
    val customNode = eventNode
    return and(memberNameNode, and(authorNode, and(customNode, rangeNode)))
}

/**
 * A null operand means no condition, so the other side is returned unchanged, and two nulls give
 * null.
 */
fun and(leftNode: NodeBase?, rightNode: NodeBase?): NodeBase? =
    when {
        leftNode == null -> rightNode
        rightNode == null -> leftNode
        else -> And(leftNode, rightNode)
    }

/**
 * Folds from the left, so [a, b, c] becomes And(And(a, b), c), and an empty list gives null.
 */
fun List<NodeBase>.and(): NodeBase? {
    var andNode: NodeBase? = null
    forEach {
        andNode = and(andNode, it)
    }
    return andNode
}

//------------------------------- persistent-specific stuff -------------------------------------

fun Entity.toTargetNode(node: NodeBase? = null): NodeBase {
    // The link name comes from the entity's type, so the same call works for any entity type that
    // has events; an extra node is ANDed after the link.
    val innerNode = LinkEqual(XdAbstractEvent.linkToTarget(type), this)
    return if (node == null) {
        innerNode
    } else {
        And(innerNode, node)
    }
}

/**
 * This mirrors getEventsDirect in reverse. For SEQUENTIAL_IMPORTED_REAL, real events come first,
 * newest first, and imported events follow, while the direct order is imported then real. LAYERED
 * sorts in memory in descending order.
 */
fun XdEntity.getEventsReversed(node: NodeBase? = null): XdQuery<XdAbstractEvent> =
    when (val sequenceType = eventSequenceType) {
        null -> getRealEventsDirect(node).reversed()
        XdEventSequenceType.ONLY_IMPORTED -> getImportedEventsDirect(node).reversed()
        XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL -> {
            val importedReversed = getImportedEventsDirect(node).reversed()
            val realReversed = getRealEventsDirect(node).reversed()
            realReversed + importedReversed
        }
        XdEventSequenceType.LAYERED -> getEventsSortedByTimestamp(node, asc = false)
        else -> throw IllegalArgumentException("Unsupported event sequence type: $sequenceType")
    }

/**
 * A null query only comes from the ERROR branch, which is turned into an exception here.
 */
fun XdEntity.getEventsDirect(node: NodeBase? = null): XdQuery<XdAbstractEvent> =
    getEventsDirectWithType(node).first
        ?: throw IllegalArgumentException("Unsupported event sequence type: $eventSequenceType")

/**
 * An unknown sequence type gives a null query tagged ERROR, so callers can handle it without an
 * exception.
 */
fun XdEntity.getEventsDirectWithType(node: NodeBase? = null): Pair<XdQuery<XdAbstractEvent>?, InMemoryEventSequenceType> =
    when (eventSequenceType) {
        null -> getRealEventsDirect(node) to InMemoryEventSequenceType.DEFAULT
        XdEventSequenceType.ONLY_IMPORTED -> getImportedEventsDirect(node) to InMemoryEventSequenceType.ONLY_IMPORTED
        XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL -> {
            val imported = getImportedEventsDirect(node)
            val real = getRealEventsDirect(node)
            imported + real to InMemoryEventSequenceType.SEQUENTIAL_IMPORTED_REAL
        }
        XdEventSequenceType.LAYERED -> getEventsSortedByTimestamp(node, asc = true) to
                InMemoryEventSequenceType.LAYERED
        else -> null to InMemoryEventSequenceType.ERROR
    }

/**
 * Unlike the query variants, an unknown sequence type yields an empty sequence.
 */
fun XdEntity.getEventSequenceDirect(node: NodeBase? = null): Sequence<XdAbstractEvent> =
    when (eventSequenceType) {
        null -> getRealEventsDirect(node).asSequence()
        XdEventSequenceType.ONLY_IMPORTED -> getImportedEventsDirect(node).asSequence()
        XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL -> {
            val imported = getImportedEventsDirect(node)
            val real = getRealEventsDirect(node)
            imported.asSequence() + real.asSequence()
        }
        XdEventSequenceType.LAYERED -> getEventSequenceSortedByTimestamp(node, asc = true)
        else -> emptySequence()
    }

/**
 * Computes the same mapping as getEventsDirectWithType but runs no query.
 */
fun XdEntity.getInMemoryEventSequenceType(): InMemoryEventSequenceType =
    when (eventSequenceType) {
        null -> InMemoryEventSequenceType.DEFAULT
        XdEventSequenceType.ONLY_IMPORTED -> InMemoryEventSequenceType.ONLY_IMPORTED
        XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL -> InMemoryEventSequenceType.SEQUENTIAL_IMPORTED_REAL
        XdEventSequenceType.LAYERED -> InMemoryEventSequenceType.LAYERED
        else -> InMemoryEventSequenceType.ERROR
    }

/**
 * The merged events are sorted in memory and wrapped back into a query, so every matching event is
 * loaded first.
 */
fun XdEntity.getEventsSortedByTimestamp(
    node: NodeBase?,
    asc: Boolean
): XdQuery<XdAbstractEvent> =
    asQuery(getEventSequenceSortedByTimestamp(node, asc), XdAbstractEvent)

/**
 * Both sets are joined before sorting, so events from the two sources interleave by the
 * comparator's order.
 */
private fun XdEntity.getEventSequenceSortedByTimestamp(
    node: NodeBase?,
    asc: Boolean
): Sequence<XdAbstractEvent> {
    val real = getRealEventsDirect(node).asSequence()
    val imported = getImportedEventsDirect(node).asSequence()
    val unsorted = real + imported
    return if (asc) unsorted.sortedWith(AscEventComparator) else unsorted.sortedWith(
        DescEventComparator
    )
}

fun XdEntity.getRealEventsDirect(node: NodeBase? = null): XdQuery<XdAbstractEvent> =
    query(abstractChangeHandler.realEventFactory.eventType, entity.toTargetNode(node))

fun XdEntity.getImportedEventsDirect(node: NodeBase? = null): XdQuery<XdAbstractEvent> =
    query(abstractChangeHandler.importedEventFactory.eventType, entity.toTargetNode(node))

/**
 * Throws when the handler for the entity is not an AbstractChangeHandler, because events cannot be
 * queried without its factories.
 */
private val XdEntity.abstractChangeHandler: AbstractChangeHandler<*, *, *>
    get() = eventIssueListenerWithChangeHandlers.getHandler(entity) as? AbstractChangeHandler<*, *, *>
        ?: throw RuntimeException("Entity type ${entity.type} is not support events")
