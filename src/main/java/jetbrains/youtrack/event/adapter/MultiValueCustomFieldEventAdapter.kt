/*
 * Reports a change to a multi-value entity custom field as lists of removed and added values, each
 * link rendered through the field's value presentation; the single old and new values are always
 * null.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.api.events.Event

class MultiValueCustomFieldEventAdapter(event: Event,
                                        prototype: XdAbstractCustomFieldPrototype) : EntityCustomFieldEventAdapter(event, prototype) {
    override val isMultiValue = true

    override val removedValues: Iterable<String> get() = event.removedLinks.map { getFieldValuePresentation(it) }

    override val addedValues: Iterable<String> get() = event.addedLinks.map { getFieldValuePresentation(it) }

    override val newValue: String? get() = null

    override val oldValue: String? get() = null
}
