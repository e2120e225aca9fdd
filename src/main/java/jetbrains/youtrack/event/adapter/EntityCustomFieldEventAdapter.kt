/*
 * Presents a custom field change under the field prototype's display name. Multi-value fields are
 * shown as a plus/minus list, and other fields as an old-to-new arrow. The per-entity pairs are
 * built from the event's raw link lists, with text from the event's presentation helper for this
 * prototype.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.getPresentation

abstract class EntityCustomFieldEventAdapter(event: Event, val prototype: XdAbstractCustomFieldPrototype) : AbstractEventNotificationAdapter<String>(event) {

    override val name: String
        get() = prototype.presentation

    override val presentation: String
        get() {
            val builder = StringBuilder()
            builder.append(name).append(DELIMITER)
            // A null removed or added iterable counts as empty. A single-value change from Normal
            // to Critical on Priority reads Priority: Normal→Critical, while a multi-value change
            // reads like Tags: -A +B.
            if (isMultiValue) {
                val removed = removedValues?.map { MINUS + it } ?: emptyList()
                val added = addedValues?.map { PLUS + it } ?: emptyList()
                builder.append((removed + added).joinToString(" "))
            } else {
                builder.append(oldValue).append(CHANGE).append(newValue)
            }
            return builder.toString()
        }

    override val removedPresentation: List<NamedValue<*>>
        get() = event.removedLinks.map { NamedValue(it, getFieldValuePresentation(it)) }

    override val addedPresentation: List<NamedValue<*>>
        get() = event.addedLinks.map { NamedValue(it, getFieldValuePresentation(it)) }

    protected fun getFieldValuePresentation(value: Entity?): String {
        return event.getPresentation(prototype, value)
    }

    companion object {

        private val PLUS = "+"
        private val MINUS = "-"
        private val DELIMITER = ": "
        private val CHANGE = "\u2192"
    }
}
