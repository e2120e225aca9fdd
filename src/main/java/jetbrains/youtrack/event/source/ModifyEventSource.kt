/*
 * Answers event requests for one persistent event type. match checks a selector against this
 * source's container type, its categories and the import check. getEvents turns the selector into
 * an XdQuery of stored events and hands it to the rollback service, which builds the in-memory
 * events. The query is narrowed either by joining against a container iterable or by target and
 * selector nodes, then reversed on request.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.createNode
import jetbrains.youtrack.event.persistent.toTargetNode
import jetbrains.youtrack.event.rollback.EventRollbackService
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.reversed
import kotlinx.dnq.toXd
import kotlin.sequences.Sequence

/**
 * Event source that returns all instances of Modify*Event (i.e. ModifyIssueEvent, ModifyAttachmentEvent, etc.)
 *
 * @param T XdEntityType for needed instance of ModifyXdEvent persistent entity
 */
abstract class ModifyEventSource<T : XdEntityType<out XdAbstractEvent>> : EventSource {

    /**
     * XdEntityType for needed instance of ModifyXdEvent persistent entity
     */
    protected abstract val xdEventType: T

    /**
     * Entity type of the container the events belong to
     */
    protected abstract val containerType: String

    /**
     * Looked up from the service locator on every access rather than kept in a field.
     */
    protected val eventRollbackService: EventRollbackService
        get() = ServiceLocator.getBean("eventRollbackService") as EventRollbackService

    override fun match(selector: EventSelector): Boolean {
        // Elvis binds tighter than &&, so a null container or null categories each count as a
        // match. For example, selector categories {A} match this source's {A, B} because the
        // intersection is not empty.
        return selector.container?.let { it.type == containerType } ?: true
                && selector.categories?.let { it.intersect(categories).isNotEmpty() } ?: true
                && matchImported(selector)
    }

    /**
     * Additional check for imported events; matches everything by default.
     */
    protected open fun matchImported(selector: EventSelector) = true

    /**
     * A selector with a container goes to the single-container builder for that entity, otherwise
     * the multi-container builder is used. Both receive the same query and the same category set.
     */
    override fun getEvents(selector: EventSelector, reverse: Boolean): Sequence<Event> {
        return selector.container?.toXd<XdEntity>()?.let {
            eventRollbackService.buildSingleContainerInMemoryEvents(
                it,
                getXdEvents(selector, reverse),
                reverse,
                selectedCategories(selector),
                setOf()
            )
        } ?: eventRollbackService.buildMultipleContainerInMemoryEvents(
            getXdEvents(selector, reverse),
            reverse,
            selectedCategories(selector),
            setOf()
        )
    }

    /**
     * Null selector categories fall back to all of this source's categories; otherwise only the
     * shared ones are passed on.
     */
    private fun selectedCategories(selector: EventSelector) =
        selector.categories?.intersect(categories) ?: categories

    private fun getXdEvents(selector: EventSelector, reverse: Boolean): XdQuery<XdAbstractEvent> {
        return selector.containerIterable?.let {
            queryMultiContainerEvents(
                xdEventType.all(),
                selector.createNode(),
                reverse,
                it
            )
        } ?: run {
            // Target takes precedence over container for the filter node, and a null node leaves
            // the query unfiltered at that step.
            xdEventType.all()
                .queryNotNull(selector.target?.toTargetNode() ?: selector.container?.toTargetNode())
                .queryNotNull(selector.createNode())
                .reverseIf(reverse)
        }
    }

    /**
     * Gets the events linked to the containers of @param containerIterable.
     * We intersect containerIterable with eventIterable and then convert result to XdQuery<XdAbstractEvent>
     * */
    private fun queryMultiContainerEvents(
        receiver: XdQuery<XdAbstractEvent>,
        selectorNode: NodeBase?,
        reverse: Boolean,
        containerIterable: Iterable<Entity>
    ): XdQuery<XdAbstractEvent> {
        val containerLinkName = XdAbstractEvent.linkToTarget(containerType)
        // This cast assumes the query's iterable is tree-keeping and throws ClassCastException at
        // runtime otherwise.
        val eventIterable = (receiver.queryNotNull(selectorNode).entityIterable as TreeKeepingEntityIterable).instantiate()
        val eventIterableBase = (eventIterable as EntityIterableBase)
            .source
            .run {
                // Reversal is applied to the source iterable here because the findLinks result
                // below is returned without reordering.
                if (reverse) reverse() as EntityIterableBase else this
            }
        // Keeps only events linked through containerLinkName to some entity in containerIterable.
        val linksEventIterable = eventIterableBase.findLinks(containerIterable, containerLinkName)
        // This needs a current transient session, which wraps the result so it can become an
        // XdAbstractEvent query again.
        val transientSession = DnqUtils.getCurrentTransientSession()
        return transientSession.createPersistentEntityIterableWrapper(linksEventIterable).asQuery(XdAbstractEvent)
    }

    private fun XdQuery<XdAbstractEvent>.queryNotNull(node: NodeBase?): XdQuery<XdAbstractEvent> {
        return node?.let { this.query(it) } ?: this
    }

    private fun XdQuery<XdAbstractEvent>.reverseIf(reverse: Boolean): XdQuery<XdAbstractEvent> {
        return if (reverse) this.reversed() else this
    }
}
