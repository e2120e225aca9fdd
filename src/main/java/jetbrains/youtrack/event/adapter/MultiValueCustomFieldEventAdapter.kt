package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.api.events.Event

class MultiValueCustomFieldEventAdapter(event: Event,
                                        prototype: XdAbstractCustomFieldPrototype) : EntityCustomFieldEventAdapter(event, prototype) {
    private val isMultiValue = true

    override fun isMultiValue() = isMultiValue

    /**
     * Each removed or added link maps to its field presentation; old and new values stay null for
     * multi-value changes.
     */
    override fun getRemovedValues(): Iterable<String> = event.removedLinks.map { getFieldValuePresentation(it) }

    override fun getAddedValues(): Iterable<String> = event.addedLinks.map { getFieldValuePresentation(it) }

    override fun getNewValue(): String? = null

    override fun getOldValue(): String? = null
}
