/*
 * Captures one entity's property and blob values, then steps back through its property-change
 * events, newest first, rebuilding each event's old and new value from the captured state. The
 * constructor fills a shared map. Each rollback call reads that map and overwrites the entry with
 * the older value, so later calls see the state before the events already handled. asAddEvents
 * turns whatever the map still holds into creation-time property events.
 */
package jetbrains.youtrack.event.rollback.snapshot

import java.io.InputStream

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.EntityMetaData
import jetbrains.exodus.query.metadata.ModelMetaData
import jetbrains.exodus.query.metadata.PropertyMetaData
import jetbrains.exodus.query.metadata.PropertyType
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.changeHandler
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.CorruptedEvent
import jetbrains.youtrack.event.rollback.SingleEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.event.rollback.toPropertyInMemoryEvent
import jetbrains.youtrack.spring.runtime.ServiceLocator

import mu.KLogging

class EntityPropertiesHistorySnapshot(private val entity: Entity) {
    /**
     * Maps each member name to its captured value: a Comparable for plain properties and text
     * blobs, an InputStream for other blobs, or whatever rollback last stored, which may be null.
     */
    private val properties = mutableMapOf<String, Any?>()
    /**
     * Resolved once, on first use, through the model metadata bean; when it is null every blob is
     * treated as binary.
     */
    private val entityMetaData: EntityMetaData? by lazy {
        val modelMetaData = ServiceLocator.getBean("modelMetaData") as ModelMetaData
        modelMetaData.getEntityMetaData(entity.type)
    }
    /**
     * Results are remembered per name, but a null result is looked up again, because getOrPut
     * treats a stored null as missing.
     */
    private val propMetaDataCache = mutableMapOf<String, PropertyMetaData?>()

    init {
        val changeHandler = entity.changeHandler
        // Without a change handler every member is kept; otherwise members the handler ignores or
        // marks as stub changes are left out.
        val filterFn : (String) -> Boolean = { propName ->
            if (changeHandler == null) {
                true
            } else {
                !changeHandler.isPropertyIgnored(propName) && !changeHandler.isStubChange(propName)
            }
        }

        entity.propertyNames.filter(filterFn).forEach { propName ->
            properties[propName] = entity.getProperty(propName)
        }

        entity.blobNames.filter(filterFn).forEach { blobName ->
            val metaData = findPropertyMetaData(blobName)
            // Only blobs whose metadata says TEXT are read as strings up front; any other blob,
            // including one with no metadata, is kept as a stream and turned into a string later
            // by getProperty.
            if (metaData?.type == PropertyType.TEXT) {
                properties[blobName] = entity.getBlobString(blobName)
            } else {
                properties[blobName] = entity.getBlob(blobName)
            }
        }
    }

    private fun findPropertyMetaData(propName: String): PropertyMetaData? {
        return propMetaDataCache.getOrPut(propName) {
            entityMetaData?.getPropertyMetaData(propName)
        }
    }

    fun rollback(event: XdAbstractEvent): SingleEvent {
        // An event without a member name throws here, outside the try, so it fails the call
        // instead of becoming a CorruptedEvent.
        val propName = event.memberName ?: throw IllegalArgumentException("Cannot rollback non-property event ${getEventDebugInfo(event)}")
        // Holds the last value worked out, for the finally block to store. It is null if reading
        // the current value fails, the newer value if only the old-value lookup fails, and
        // otherwise the older value.
        var propertyState : Comparable<*>? = null
        try {
            val newValue = getProperty(propName)
            propertyState = newValue
            val oldValue = event.getOldPropertyValue(propertyState)
            propertyState = oldValue
            return event.toPropertyInMemoryEvent(propName, oldValue, newValue, null)
        } catch (re: RuntimeException) {
            val corruptedEvent = CorruptedEvent(event)
            logger.warn {
                "Cannot rollback event $corruptedEvent: ${re.message}"
            }
            return corruptedEvent
        } finally {
            // keep the last known state of the property for the next (older) event
            properties[propName] = propertyState
        }
    }

    @Throws(RuntimeException::class)
    fun getProperty(propName: String?): Comparable<*>? {
        val propValue = properties[propName]
        // A non-null value that is not Comparable can only be a blob stream stored by the
        // constructor, and it is read into a string here. Values stored by rollback are already
        // Comparable and pass straight through.
        return if (propValue != null && propValue !is Comparable<*>) {
            SingleEvent.blobToString(propValue as InputStream)
        } else {
            propValue as Comparable<*>?
        }
    }

    /**
     * Each non-null value becomes a MODIFY_PROPERTY event from null to that value, tied to the
     * creation event. Members rolled back to null are skipped. Values go out as stored, so a blob
     * that was never read is still a stream.
     */
    fun asAddEvents(creationEvent: XdAbstractEvent): List<SingleEvent> {
        return properties.filter { it.value != null }.map { entry ->
            creationEvent.toPropertyInMemoryEvent(entry.key, null, entry.value, XdEventType.MODIFY_PROPERTY)
        }
    }

    companion object : KLogging()
}
