/*
 * Wraps a stored event as a property change whose old and new values come from blob streams,
 * turned into strings only when first requested and then cached. Target and type fall back to the
 * wrapped event's own values when none are passed in, and both link lists are always empty.
 */
package jetbrains.youtrack.event.rollback

import java.io.InputStream

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.XdAbstractEvent

class BlobPropertyEvent(event: XdAbstractEvent,
                        override val memberName: String,
                        private val oldPropertyValueStream: InputStream?,
                        private val newPropertyValueStream: InputStream?,
                        private val _type: XdEventType?,
                        private val _target: Entity? = null) : SingleEvent(event) {

    /**
     * Delegated by lazy, so the old stream is read at most once, on the first read of
     * oldPropertyValue, and every later read returns the same string.
     */
    private val oldPropertyValueString: String? by lazy {
        blobToString(oldPropertyValueStream)
    }

    private val newPropertyValueString: String? by lazy {
        blobToString(newPropertyValueStream)
    }

    override val target: Entity
        get() = _target ?: super.target

    override val oldPropertyValue: Comparable<*>?
        get() = oldPropertyValueString

    override val newPropertyValue: Comparable<*>?
        get() = newPropertyValueString


    override val removedLinks: Iterable<Entity>
        get() = EntityIterableBase.EMPTY

    override val addedLinks: Iterable<Entity>
        get() = EntityIterableBase.EMPTY

    override val isPropertyChange: Boolean get() {
        return true
    }

    /**
     * A null _type means the type stored on the wrapped event is reported.
     */
    override val type: XdEventType
        get() = _type ?: super.type

    override val isVisible: Boolean get() {
        return true
    }

}
