/*
 * Binds the generic change handler to real and imported issue events. Both factories are built
 * lazily from this handler, and the event entity type defaults to issue events.
 */
package jetbrains.youtrack.event.persistent

import kotlinx.dnq.XdEntity

abstract class AbstractIssueChangeHandler<V : XdEntity> : AbstractChangeHandler<XdRealEvent, XdImportedEvent, V>() {
    override val realEventFactory: RealEventFactory<V> by lazy { RealEventFactory(this) }

    override val importedEventFactory: ImportedEventFactory<V> by lazy { ImportedEventFactory(this) }

    open val eventEntityType: String get() = XdIssueEvent.entityType
}
