/*
 * Reports a change of a text custom field like a plain property, but named after the field
 * prototype and filed under its own text-custom-field category.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.api.events.Event

class TextCustomFieldEventAdapter(event: Event, private val prototype: XdAbstractCustomFieldPrototype) : PropertyEventAdapter(event) {

    override val name get() = prototype.presentation

    override val category: String get() = CATEGORY_NAME

    companion object {
        private val CATEGORY_NAME = "TEXT_CUSTOM_FIELD"
    }
}
