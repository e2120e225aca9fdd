/*
 * Stores a persistent record of one change to a target entity: who made it, its event type, a
 * timestamp, the changed member name and an optional project. The companion's new fills these
 * fields and then attaches the target through a link named "target_" plus the target's type, while
 * addLinks and replaceLinks keep related values under links prefixed "added" or "removed". For a
 * property change, setPropertyChange saves the old value either as a palm delta blob against the
 * new value or as a plain oldValue property. getOldPropertyValue and unwind read it back by trying
 * the palm blob first, then the delta blob, then the plain property.
 */
package jetbrains.youtrack.event.persistent

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import jetbrains.charisma.event.InMemoryEventType
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.util.LightByteArrayOutputStream
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableByteProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.util.XdHierarchyNode

abstract class XdAbstractEvent(entity: Entity) : XdEntity(entity) {

    // common properties

    var author by xdLink1(XdUser, ifDeleted = OnDeletePolicy.CASCADE)

    var creator by xdLink0_1(XdUser, ifDeleted = OnDeletePolicy.CASCADE)

    var type by xdLink1(XdEventType)

    var timestamp by xdLongProp()

    var memberName by xdStringProp()

    var corrupted by xdBooleanProp()

    var marker by xdNullableByteProp()

    var project by xdLink0_1(XdProject, ifDeleted = OnDeletePolicy.CLEAR)

    var eventOriginId by xdStringProp()

    // special properties

    internal val deltaValue by xdBlobProp()

    /**
     * Both blobs are also read and written by name through PrimitiveAssociationSemantics, using
     * DELTA_VALUE_BLOB_NAME and PALM_DELTA_VALUE_BLOB_NAME, so those names must match these
     * property names.
     */
    internal val palmDeltaValue by xdBlobProp()


    // calculated properties

    val id: Long get() = entityId.localId

    abstract val container: XdEntity

    abstract val containerLink: String

    val target: Entity get() = notNullTarget

    val addedLinks: Iterable<Entity>
        get() = getAliveLinkedEntities("added")

    val removedLinks: Iterable<Entity>
        get() = getAliveLinkedEntities("removed")

    /**
     * Throws IllegalStateException with the entity's link names when actualTargetLinkName leads to
     * no linked entity.
     */
    private val notNullTarget: Entity
        get() {
            val result = AssociationSemantics.getToOne(entity, actualTargetLinkName)
            if (result == null) {
                throw IllegalStateException("Event " + entity + " has undefined target, available links " + entity.getLinkNames().joinToString())
            } else {
                return result
            }
        }

    val actualTargetLinkName: String
        get() {
            val containerLink = containerLink
            // Prefers a "target"-prefixed link other than the container link; for links [comments,
            // target_Issue] with containerLink "comments" the result is "target_Issue". If there
            // is no such link, it falls back to containerLink.
            return entity.getLinkNames().firstOrNull { isLinkToTarget(it) && it != containerLink } ?: containerLink
        }

    // Linked entities of the first link whose name starts with the prefix, skipping removed ones
    private fun getAliveLinkedEntities(prefix: String): Iterable<Entity> {
        // Only the first link with a matching prefix is read, so values under a second "added_..."
        // link are ignored. With no such link the result is an empty iterable.
        return ((entity.linkNames.firstOrNull { it.startsWith(prefix) })?.let {
            AssociationSemantics.getToMany(entity, it).filter { !EntityOperations.equals(it, null) && !EntityOperations.isRemoved(it) }
        } ?: EntityIterableBase.EMPTY)
    }

    internal fun addTarget(newTarget: Entity) {
        // setToOne replaces any earlier target under the same name, and the name comes from the
        // entity's own type, so type "Issue" yields "target_Issue".
        DirectedAssociationSemantics.setToOne(entity, linkToTarget(newTarget.type), newTarget)
    }

    private fun getTopParentType(entity: Entity): XdEntityType<*> {
        // Walks parentNode links until one is null and returns the root type. The !! throws if the
        // entity's type is not registered in XdModel.
        return generateSequence(XdModel.get(entity.type)!!, XdHierarchyNode::parentNode).last().entityType
    }

    fun addLinks(entities: Iterable<Entity>, linkName: String) {
        entities.forEach {
            val targetType = getTopParentType(it)
            // Each entity is registered with its topmost parent type before the link is created.
            eventConstraintsLifecycle.registerLinkAssociation(entity.type, linkName, targetType.entityType, it)
            DirectedAssociationSemantics.createToMany(entity, linkName, it)
        }
    }

    internal fun replaceLinks(entities: Iterable<Entity>, linkName: String) {
        // Clears existing links first, so the result holds exactly the given entities. Unlike
        // addLinks, this registers nothing with eventConstraintsLifecycle.
        DirectedAssociationSemantics.clearToMany(entity, linkName)
        entities.forEach {
            DirectedAssociationSemantics.createToMany(entity, linkName, it)
        }
    }

    val propertyDirect: Comparable<*>?
        get() = entity.getProperty(OLD_VALUE_PROP_NAME)

    val isDeltaEncoded: Boolean
        get() = PrimitiveAssociationSemantics.getBlob(entity, PALM_DELTA_VALUE_BLOB_NAME) != null || PrimitiveAssociationSemantics.getBlob(entity, DELTA_VALUE_BLOB_NAME) != null

    val isPropertyChange: Boolean
        get() = type == XdEventType.MODIFY_PROPERTY

    fun setPropertyChange(oldValue: Comparable<*>?, newValue: Comparable<*>?) {
        // Only a String-to-String change can be delta-encoded. If encode returns false, or either
        // value is not a String, the code falls through and stores the old value directly.
        if (newValue is String && oldValue is String) {
            val deltaStream = LightByteArrayOutputStream()
            if (encode(palmDiffCoder, oldValue, newValue, deltaStream)) {
                // Passing size() limits the stream to the bytes actually written.
                setDeltaBlob(ByteArrayInputStream(deltaStream.toByteArray(), 0, deltaStream.size()), PALM_DELTA_VALUE_BLOB_NAME)
                return
            }
        }
        PrimitiveAssociationSemantics.set(entity, OLD_VALUE_PROP_NAME, oldValue)
    }

    /**
     * When a delta blob exists, newValue must be a String because the blob is decoded against it;
     * any other newValue throws a RuntimeException. Without a blob the stored oldValue property is
     * returned.
     */
    fun getOldPropertyValue(newValue: Comparable<*>?): Comparable<*>? = tryExtractDeltaBlobWithCoder()
            ?.run {
                (newValue as? String)
                        ?.let {
                            decode(second, it, first)
                        }
                        ?: throw RuntimeException("Trial to decode value: $newValue")
            }
            ?: propertyDirect

    private fun tryExtractDeltaBlobWithCoder(): Pair<InputStream, DiffCoder>? {
        // The palm blob wins if both blobs are present. The plain delta blob is paired with the VC
        // coder.
        return getDeltaBlob(PALM_DELTA_VALUE_BLOB_NAME)?.let { it to palmDiffCoder }
                ?: getDeltaBlob(DELTA_VALUE_BLOB_NAME)?.let { it to vcDiffCoder } /* Use VC decoder for DELTA_VALUE_BLOB_NAME */
    }

    /**
     * Same lookup as getOldPropertyValue, except that a non-String newValue is returned unchanged
     * instead of causing an exception.
     */
    fun unwind(newValue : Any?) : Any? {
        return tryExtractDeltaBlobWithCoder()
                ?.let {
                    when {
                        newValue is String -> decode(it.second, newValue, it.first)
                        else -> newValue
                    }
                }
                ?: propertyDirect
    }

    private fun getDeltaBlob(blobName: String) = PrimitiveAssociationSemantics.getBlob(entity, blobName)

    private fun setDeltaBlob(blob: InputStream, blobName: String) {
        PrimitiveAssociationSemantics.setBlob(entity, blobName, blob)
    }

    private fun encode(coder: DiffCoder, oldValue: String, newValue: String, output: OutputStream): Boolean {
        try {
            return coder.encode(oldValue, newValue, output)
        } catch (ioe: IOException) {
            // IOException is wrapped with the coder name and the event's debug info, so callers
            // only see RuntimeException.
            throw RuntimeException("Could not encode ${coder.name} for [${getEventDebugInfo(this)}]", ioe)
        }
    }

    private fun decode(coder: DiffCoder, newValue: String, deltaStream: InputStream): String {
        try {
            return coder.decode(newValue, deltaStream)
        } catch (iae: IllegalArgumentException) {
            // Malformed deltas can surface as IllegalArgumentException. Both this and IOException
            // are rethrown as RuntimeException with the same message.
            throw RuntimeException("Could not decode ${coder.name} for [${getEventDebugInfo(this)}]", iae)
        } catch (ioe: IOException) {
            throw RuntimeException("Could not decode ${coder.name} for [${getEventDebugInfo(this)}]", ioe)
        }
    }

    /**
     * Registers the entity type "AbstractPersistentEvent" in TransientStoreContainer; the link and
     * blob names below are shared by every subclass.
     */
    companion object : XdNaturalEntityType<XdAbstractEvent>("AbstractPersistentEvent", TransientStoreContainer) {

        private const val OLD_VALUE_PROP_NAME = "oldValue"
        const val DELTA_VALUE_BLOB_NAME = "deltaValue"
        const val PALM_DELTA_VALUE_BLOB_NAME = "palmDeltaValue"

        private const val ADDED_LINK_PREFIX = "added"
        private const val REMOVED_LINK_PREFIX = "removed"
        private const val TARGET_LINK_PREFIX = "target"

        fun linkToTarget(entityType: XdEntityType<*>) = linkToTarget(entityType.entityType)

        /**
         * For entity type "Issue" this gives "target_Issue", which isLinkToTarget recognises by
         * its prefix.
         */
        fun linkToTarget(entityType: String) = "${TARGET_LINK_PREFIX}_$entityType"

        fun isLinkToTarget(name: String) = name.startsWith(TARGET_LINK_PREFIX)

        /**
         * A null memberName is rendered as text by the string template, giving "added_null".
         */
        fun linkToAddedValues(memberName: String?) = "${ADDED_LINK_PREFIX}_$memberName"

        fun linkToRemovedValues(memberName: String?) = "${REMOVED_LINK_PREFIX}_$memberName"

        /**
         * Matches on prefix only, so both "added_x" and "removed_x" count as value links.
         */
        fun isValuesLink(name: String) = name.startsWith(ADDED_LINK_PREFIX) || name.startsWith(REMOVED_LINK_PREFIX)

        /**
         * newEvent must create the empty entity. Its fields are set afterwards, and the target
         * link is added last through addTarget.
         */
        fun <E : XdAbstractEvent> new(
                target: Entity,
                author: XdUser,
                type: InMemoryEventType,
                timestamp: Long,
                memberName: String?,
                eventOriginId: String?,
                newEvent: () -> E): E =
                (newEvent()).apply {
                    this.author = author
                    this.type = type.toPersistent()
                    this.timestamp = timestamp
                    this.memberName = memberName
                    this.eventOriginId = eventOriginId
                    addTarget(target)
                }

        private fun InMemoryEventType.toPersistent(): XdEventType {
            // The when is exhaustive over InMemoryEventType, so adding a constant there will not
            // compile until it is mapped here.
            return when (this) {
                InMemoryEventType.ADD -> XdEventType.ADD
                InMemoryEventType.REMOVE -> XdEventType.REMOVE
                InMemoryEventType.MODIFY -> XdEventType.MODIFY
                InMemoryEventType.MODIFY_PROPERTY -> XdEventType.MODIFY_PROPERTY
                InMemoryEventType.MODIFY_LINK -> XdEventType.MODIFY_LINK
                InMemoryEventType.MODIFY_STUB -> XdEventType.MODIFY_STUB
                InMemoryEventType.RESTORE -> XdEventType.RESTORE
            }
        }

    }

}
