package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.api.events.Event

class SingleValueCustomFieldEventAdapter(event: Event,
                                         prototype: XdAbstractCustomFieldPrototype) : EntityCustomFieldEventAdapter(event, prototype) {
    private val isMultiValue = false

    override fun isMultiValue() = isMultiValue

    /**
     * Only the first removed and added link count; with no link, null is passed to the
     * presentation. The added and removed lists stay null.
     */
    override fun getOldValue() = getFieldValuePresentation(event.removedLinks.firstOrNull())

    override fun getNewValue() = getFieldValuePresentation(event.addedLinks.firstOrNull())

    override fun getAddedValues(): Iterable<String>? {
        return null
    }

    override fun getRemovedValues(): Iterable<String>? {
        return null
    }
}
