/*
 * Base for changes of a to-one association: the old value is the first removed link of the given
 * entity type and the new value the first added one. Subclasses supply only the string form of an
 * entity; this class builds from it the old and new strings, the one-element presentation lists
 * and the "Name: old→new" line.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.firstOrNull

abstract class SingleAssociationEventAdapter<ValueToString : XdEntity>(event: Event,
                                                                       type: XdEntityType<out ValueToString>) : AbstractEventNotificationAdapter<String>(event) {
    override val isMultiValue = false
    /**
     * The unchecked cast drops the out projection so queries over the links return ValueToString.
     */
    val type: XdEntityType<ValueToString> = type as XdEntityType<ValueToString>

    override val oldValue get() = getValuePresentation(doGetOldValue())

    override val newValue get() = getValuePresentation(doGetNewValue())

    override val removedValues: Iterable<String>? get() = null

    override val addedValues: Iterable<String>? get() = null

    override val addedPresentation: List<NamedValue<Entity>?> get() {
        return getNamedValues(doGetNewValue())
    }

    override val removedPresentation: List<NamedValue<Entity>?> get() {
        return getNamedValues(doGetOldValue())
    }

    protected abstract fun getValuePresentation(value: ValueToString?): String?

    private fun getNamedValues(value: ValueToString?): List<NamedValue<Entity>?> {
        // When no link of this type was added or removed, the list holds a single null rather than
        // being empty, so callers always get exactly one element.
        val newValuePresentation = if (value != null) NamedValue(value.entity, getValuePresentation(value)) else null
        return listOf(newValuePresentation)
    }

    private fun doGetNewValue(): ValueToString? {
        return event.addedLinks.asQuery(type).firstOrNull()
    }

    private fun doGetOldValue(): ValueToString? {
        return event.removedLinks.asQuery(type).firstOrNull()
    }

    override val presentation: String get() {
        return StringBuilder()
                .append(name)
                .append(DELIMITER)
                .append(oldValue)
                .append(CHANGE)
                .append(newValue)
                .toString()
    }

    companion object {
        private val DELIMITER = ": "
        private val CHANGE = "\u2192"
    }
}
