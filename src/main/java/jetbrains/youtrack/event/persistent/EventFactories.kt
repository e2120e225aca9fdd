package jetbrains.youtrack.event.persistent

import kotlinx.dnq.XdEntity

/**
 * Creates the real events of a change handler's targets.
 */
class RealEventFactory<V : XdEntity>(changeHandler: AbstractChangeHandler<*, *, V>) : AbstractPersistentEventFactory<XdRealEvent, V>(changeHandler) {
    override val isReal: Boolean get() = true

    override fun newEvent(): XdRealEvent = XdRealEvent.new()

    override val eventType: XdRealEvent.Companion get() = XdRealEvent
}

/**
 * Creates the imported events of a change handler's targets.
 */
class ImportedEventFactory<V : XdEntity>(changeHandler: AbstractChangeHandler<*, *, V>) : AbstractPersistentEventFactory<XdImportedEvent, V>(changeHandler) {
    override val isReal: Boolean get() = false

    override fun newEvent(): XdImportedEvent = XdImportedEvent.new()

    override val eventType: XdImportedEvent.Companion get() = XdImportedEvent
}
