/*
 * Turns one entity change from a transaction into persistent events. `handle` sorts each change
 * into one case: new, newly marked as deleted, restored, still alive, or changed while deleted. It
 * then sends the change to a private handler. Those handlers walk the changed properties and
 * links, skip ignored members, and pass stub, value or link events to the subclass's real-event
 * factory. They also stamp creation or update time through subclass hooks. Subclasses supply the
 * factories, the lifecycle checks, the ignore sets and the name of the soft-delete property.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.ChangeHandler
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.exodus.database.LinkChange
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.persistent.XdUndefinedUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import mu.KLogging

abstract class AbstractChangeHandler<RE: XdAbstractEvent, IM : XdAbstractEvent, V : XdEntity> : ChangeHandler {

    open fun isTarget(): Boolean = true

    override fun handle(
            change: TransientEntityChange,
            data: InMemoryTransactionEventsData,
            marker: EventMarker?,
            eventOriginId: String?) {
        val v: V = change.transientEntity.toXd()

        // Entities that are removed or that the subclass ignores produce no events at all, not
        // even a debug log.
        if (isRemoved(v) || isIgnored(v)) return

        val timestamp: Long = data.getTimestamp()
        val author: XdUser? = data.getAuthor()?.toXd()

        // The order of checks matters. A new entity always gets ADD, even if its delete flag is
        // set. Delete and restore transitions are checked before `isAlive`, so they win over a
        // plain update.
        if (isNew(v)) {
            handleNew(v, change, author, timestamp, marker, eventOriginId, data)
        } else if (becameMarkedAsDeleted(change)) {
            handleMarkedAsDeleted(v, author, timestamp, marker, eventOriginId, data)
            // The other members changed in the same transaction are also recorded. The delete
            // property itself still yields no prop event, because `isPropertyIgnored` filters it.
            if (recordDeleteRelated) {
                handleAlive(v, change, author, timestamp, marker, eventOriginId, data)
            }
        } else if (becameRestored(change)) {
            handleRestored(v, author, timestamp, marker, eventOriginId, data)
            if (recordRestoreRelated) {
                handleAlive(v, change, author, timestamp, marker, eventOriginId, data)
            }
        } else if (isAlive(v)) {
            handleAlive(v, change, author, timestamp, marker, eventOriginId, data)
        } else if (isMarkedAsDeleted(v)) {
            // The entity was already deleted and stays deleted, so its changes are only logged at
            // debug level and no event is created.
            ignoreUpdateOfDeleted(v, change)
        }
    }

    protected open val recordDeleteRelated get() = true

    protected open val recordRestoreRelated get() = true

    private fun ignoreUpdateOfDeleted(v: V, change: TransientEntityChange) {
        // The message lambda only runs when debug logging is enabled, so its joins cost nothing
        // otherwise.
        logger.debug {
            val targetEntityType = targetEntityType
            val xdId = v.xdId
            val changeType = change.changeType.name
            val changedProps = change.changedProperties?.joinToString(",") ?: "none"
            val changedLinks = change.changedLinksDetailed?.keys?.joinToString(",") ?: "none"
            "Attempt to change $targetEntityType: $xdId marked as deleted,\n" +
                    "change's type: $changeType\n" +
                    "changed props: $changedProps\n" +
                    "changed links: $changedLinks\n"
        }
    }

    abstract val realEventFactory: AbstractPersistentEventFactory<RE, V>
    abstract val importedEventFactory: AbstractPersistentEventFactory<IM, V>

    private fun handleNew(v: V, change: TransientEntityChange, author: XdUser?, timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData) {
        // The creation event takes its original author from the subclass lookup, separate from the
        // transaction author.
        realEventFactory.newEvent(v, author, lookUpForOriginalAuthor(v), InMemoryEventType.ADD, timestamp, null, marker, eventOriginId, data)

        // A null transaction author is replaced by the undefined user, so the hook always receives
        // a non-null user.
        setCreationTime(v, author.orUndefinedUser(), timestamp)

        // On creation, only the listed properties that the change actually reports get prop
        // events. All other initial values produce no prop events, and ignored names are still
        // filtered in `handlePropChange`.
        if (forcedPropsOnCreation.isNotEmpty()) {
            val lazyChange = LazyChange(change.snapshotEntity, change.transientEntity)
            for (propName in forcedPropsOnCreation) {
                if (change.changedProperties?.contains(propName) == true) {
                    handlePropChange(v, propName, lazyChange, author, timestamp, marker, eventOriginId, data)
                }
            }
        }

        if (forcedLinksOnCreation.isNotEmpty()) {
            for (linkName in forcedLinksOnCreation) {
                // A forced link only gets an event if the change details contain that link name.
                change.changedLinksDetailed?.get(linkName)?.let {
                    handleLinkChange(v, it, author, timestamp, marker, eventOriginId, data)
                }
            }
        }
    }

    protected open val forcedPropsOnCreation: List<String> get() = emptyList()

    protected open val forcedLinksOnCreation: List<String> get() = emptyList()

    private fun handleAlive(v: V, change: TransientEntityChange, author: XdUser?, timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData) {
        val changedProperties = change.changedProperties
        // Becomes true if any handled member counts as updating. Ignored members, and links with
        // nothing added or removed, return false.
        var wasUpdated = false
        if (changedProperties != null) {
            val lazyChange = LazyChange(change.snapshotEntity, change.transientEntity)
            for (propName in changedProperties) {
                val isUpdatingChange = handlePropChange(v, propName, lazyChange, author, timestamp, marker, eventOriginId, data)
                // The handler is called before the OR, so every property is processed even after
                // `wasUpdated` is already true.
                wasUpdated = wasUpdated || isUpdatingChange
            }
        }

        val changedLinksDetailed = change.changedLinksDetailed
        changedLinksDetailed?.let {
            for (linkChange in it.values) {
                val isUpdatingChange = handleLinkChange(v, linkChange, author, timestamp, marker, eventOriginId, data)
                wasUpdated = wasUpdated || isUpdatingChange
            }
        }

        // Example: only ignored properties changed. Then `wasUpdated` is false and
        // `changedProperties` is non-empty, so no mock event is created and nothing is recorded.
        // If no property or link change is reported at all, a MODIFY event is added instead.
        if (wasUpdated) {
            setUpdatingTime(v, author.orUndefinedUser(), timestamp)
        } else if (shouldCreateMockEvent(changedLinksDetailed, changedProperties)) {
            // no member change was recorded, so a plain modify event is added instead
            data.addCreatedEvent(InMemoryEventType.MODIFY, change.transientEntity, change.transientEntity, null)
        }
    }

    /**
     * By default, a mock event is created only when both maps are null or empty.
     */
    protected open fun shouldCreateMockEvent(changedLinksDetailed: Map<String, LinkChange>?, changedProperties: MutableSet<String>?) =
            changedLinksDetailed.isNullOrEmpty() && changedProperties.isNullOrEmpty()

    /**
     * The soft-delete property and the parent/child link bookkeeping properties never yield prop
     * events.
     */
    open fun isPropertyIgnored(propertyName: String): Boolean =
            ignoredProps.contains(propertyName) ||
                    globallyIgnoredProperties.contains(propertyName) ||
                    propertyName == deletedPropertyName ||
                    propertyName.startsWith("__PARENT_TO_CHILD_LINK_NAME__") || propertyName.startsWith("__CHILD_TO_PARENT_LINK_NAME__")

    private fun handlePropChange(v: V, propName: String, changeStub: LazyChange,
                                 author: XdUser?, timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData
    ): Boolean {
        if (isPropertyIgnored(propName)) {
            return false
        }
        // A stub member records MODIFY_STUB with only its name and no old or new values.
        if (isStubChange(propName)) {
            realEventFactory.newEvent(v, author, null, InMemoryEventType.MODIFY_STUB, timestamp, propName, marker, eventOriginId, data)
        } else {
            // Blob names are read from both versions, lazily, on the first non-stub property, so a blob
            // that one version lacks still counts.
            val isBlob = propName in changeStub.blobNames
            val oldValue = if (isBlob) changeStub.oldVersion.getBlobString(propName) else changeStub.oldVersion.getProperty(propName)
            var newValue: Comparable<*>? = if (isBlob) changeStub.newVersion.getBlobString(propName) else changeStub.newVersion.getProperty(propName)

            // A Boolean that was cleared to null is reported as false. For example, true→null
            // becomes a true→false event.
            if (newValue == null && oldValue is Boolean) {
                newValue = false
            }

            createPropEvent(v, author, propName, oldValue, newValue, timestamp, marker, eventOriginId, data)
        }

        // For both stub and value changes, this result decides whether `handleAlive` stamps the
        // update time.
        return isUpdatingChange(propName)
    }


    /**
     * This is a subclass hook; by default it forwards unchanged to the real-event factory.
     */
    protected open fun createPropEvent(
            target: V,
            author: XdUser?,
            propName: String,
            oldValue: Comparable<*>?,
            newValue: Comparable<*>?,
            timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData
    ) {
        realEventFactory.newPropEvent(target, author, propName, oldValue, newValue, timestamp, marker, eventOriginId, data)
    }

    open fun isLinkIgnored(linkName: String): Boolean =
            ignoredLinks.contains(linkName) || globallyIgnoredLinks.contains(linkName)

    protected open fun createLinkEvent(
            target: V,
            author: XdUser?,
            linkName: String,
            removedEntities: Set<Entity>?,
            addedEntities: Set<Entity>?,
            timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData
    ) {
        realEventFactory.newLinkEvent(target, author, linkName, removedEntities, addedEntities, timestamp, marker, eventOriginId, data)
    }

    /**
     * Pairs the snapshot (old) with the transient (new) entity. The union of blob names is
     * computed at most once per change, and only when first read.
     */
    private class LazyChange(val oldVersion: TransientEntity, val newVersion: TransientEntity) {
        val blobNames by lazy {
            oldVersion.getBlobNames() + newVersion.getBlobNames()
        }
    }

    private fun handleLinkChange(
            v: V,
            linkChange: LinkChange,
            author: XdUser?,
            timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData): Boolean {
        val linkName = linkChange.linkName
        if (isLinkIgnored(linkName)) return false
        if (isStubChange(linkName)) {
            realEventFactory.newEvent(v, author, null, InMemoryEventType.MODIFY_STUB, timestamp, linkName, marker, eventOriginId, data)
        } else {
            // A link that is listed but has no added or removed entities creates no event and does
            // not count as an update.
            if (linkChange.removedEntitiesSize == 0 && linkChange.addedEntitiesSize == 0) return false
            createLinkEvent(v, author, linkName, linkChange.removedEntities, linkChange.addedEntities, timestamp, marker, eventOriginId, data)
        }
        return isUpdatingChange(linkName)
    }

    protected abstract val ignoredProps: Set<String>
    protected abstract val ignoredLinks: Set<String>

    abstract fun getEventContainer(target: V): XdEntity?

    protected open fun setCreationTime(target: V, createdBy: XdUser, created: Long) {

    }

    /**
     * Like `setCreationTime`, this is an empty hook by default. It always receives a non-null
     * user.
     */
    protected open fun setUpdatingTime(target: V, updatedBy: XdUser, updated: Long) {

    }

    private fun handleMarkedAsDeleted(v: V, author: XdUser?, timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData) {
        realEventFactory.newEvent(v, author, null, InMemoryEventType.REMOVE, timestamp, null, marker, eventOriginId, data)
    }

    private fun handleRestored(v: V, author: XdUser?, timestamp: Long, marker: EventMarker?, eventOriginId: String?, data: InMemoryTransactionEventsData) {
        realEventFactory.newEvent(v, author, null, InMemoryEventType.RESTORE, timestamp, null, marker, eventOriginId, data)
    }

    protected open fun isUpdatingChange(memberName: String) = true

    open fun isStubChange(memberName: String) = false

    open fun isFixedNewLinesProps(propertyName: String) = false

    private fun becameMarkedAsDeleted(change: TransientEntityChange): Boolean {
        // Without a soft-delete property, no change ever counts as a delete or restore transition.
        val deletedPropertyName = deletedPropertyName ?: return false
        return isBooleanPropChanged(change, deletedPropertyName, true)
    }

    private fun becameRestored(change: TransientEntityChange): Boolean {
        val deletedPropertyName = deletedPropertyName ?: return false
        return isBooleanPropChanged(change, deletedPropertyName, false)
    }

    /**
     * Example: null→true with toValue=true returns true. true→null with toValue=false returns
     * true. true→false with toValue=false returns false, because a restore requires the new value
     * to be null.
     */
    private fun isBooleanPropChanged(change: TransientEntityChange, propName : String, toValue: Boolean): Boolean {
        val changedProperties = change.changedProperties ?: return false
        if (!changedProperties.contains(propName)) return false
        val oldValue = change.snapshotEntity.getProperty(propName)
        val newValue = change.transientEntity.getProperty(propName)
        if (oldValue == newValue) return false
        return if (toValue) newValue == true else newValue == null
    }

    private fun XdUser?.orUndefinedUser() = this ?: XdUndefinedUser.get()

    protected abstract fun lookUpForOriginalAuthor(target: V): XdUser?
    protected abstract fun isNew(target: V): Boolean
    protected abstract fun isAlive(target: V): Boolean
    protected abstract fun isMarkedAsDeleted(target: V): Boolean
    protected abstract val deletedPropertyName: String?
    protected fun isRemoved(target: V): Boolean = target.isRemoved
    protected abstract fun isIgnored(target: V): Boolean

    /**
     * In strict mode this throws before any logging. Otherwise it warns, and at debug level it
     * also logs a stack trace showing where the event came from.
     */
    open fun onUndefinedAuthorEvent(event: XdAbstractEvent) {
        val msg = ("Created ${targetEntityType} event ${getEventDebugInfo(event)}" +
                " with undefined author")
        if (strictMode) {
            throw RuntimeException(msg)
        }
        logger.warn(msg)
        logger.debug(msg, RuntimeException("Trace event source"))
    }

    /**
     * A mutable flag read by `onUndefinedAuthorEvent` on every call; its default is lenient.
     */
    var strictMode = false

    companion object: KLogging() {
        /**
         * These properties and links are skipped by every handler, in addition to each subclass's
         * own ignore sets.
         */
        val globallyIgnoredProperties = setOf("\$\$cachedDescription\$\$", "\$\$cachedBareDescription\$\$")
        val globallyIgnoredLinks = setOf("pluggedDataContainers")
    }
}
