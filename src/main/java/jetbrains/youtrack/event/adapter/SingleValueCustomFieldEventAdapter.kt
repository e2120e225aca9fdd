/*
 * Reports a change of a single-value entity custom field: old and new values are the first removed
 * and first added links, rendered through the field's value presentation, and no added or removed
 * value lists are given.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.api.events.Event

class SingleValueCustomFieldEventAdapter(event: Event,
                                         prototype: XdAbstractCustomFieldPrototype) : EntityCustomFieldEventAdapter(event, prototype) {
    override val isMultiValue = false

    override val oldValue get() = getFieldValuePresentation(event.removedLinks.firstOrNull())

    override val newValue get() = getFieldValuePresentation(event.addedLinks.firstOrNull())

    override val addedValues: Iterable<String>? get() {
        return null
    }

    override val removedValues: Iterable<String>? get() {
        return null
    }
}
