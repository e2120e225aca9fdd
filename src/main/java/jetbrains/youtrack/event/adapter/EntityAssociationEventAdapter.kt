/*
 * Base for adapters whose change is a set of entities linked to or unlinked from the event target.
 * Removed and added entities are read from the event's link lists as typed queries on each access.
 * They are then rendered either as one summary line or as entity-text pairs, and subclasses only
 * supply the text for a single entity.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

abstract class EntityAssociationEventAdapter<T : XdEntity>(event: Event, entityType: XdEntityType<out T>) : AbstractEventNotificationAdapter<T>(event) {

    /**
     * The constructor accepts a variant entity type and casts it to the invariant form that
     * asQuery needs; the cast is unchecked.
     */
    val entityType: XdEntityType<T> = entityType as XdEntityType<T>

    override val isMultiValue: Boolean
        get() = true

    override val presentation: String
        get() {
            val removedChanges = removedValues.map { this.getMinusEntityPresentation(it) }
            val addedChanges = addedValues.map { this.getPlusEntityPresentation(it) }

            // Removed entries come before added ones, each prefixed with a minus or a plus and
            // separated by spaces. Removing A and adding B under the name Tags gives Tags: -A +B.
            return name + DELIMITER + (removedChanges + addedChanges).joinToString(" ")
        }

    override val oldValue: T?
        get() = null

    override val newValue: T?
        get() = null

    override val removedValues: Iterable<T>
        get() = event.removedLinks.asQuery(entityType).asIterable()

    override val addedValues: Iterable<T>
        get() = event.addedLinks.asQuery(entityType).asIterable()

    override val removedPresentation: List<NamedValue<*>>
        get() = removedValues.map { NamedValue(it, getEntityPresentation(it)) }

    override val addedPresentation: List<NamedValue<*>>
        get() = addedValues.map { NamedValue(it, getEntityPresentation(it)) }

    protected abstract fun getEntityPresentation(entity: T): String?

    protected open fun getMinusEntityPresentation(entity: T): String {
        return MINUS + getEntityPresentation(entity)
    }

    protected open fun getPlusEntityPresentation(entity: T): String {
        return PLUS + getEntityPresentation(entity)
    }

    protected open fun getMinusEntitySmartPresentation(entity: T): String {
        return MINUS + getEntityPresentation(entity)
    }

    protected open fun getPlusEntitySmartPresentation(entity: T): String {
        return PLUS + getEntityPresentation(entity)
    }

    companion object {

        private val MINUS = "-"
        private val PLUS = "+"
        private val DELIMITER = ": "
    }
}
