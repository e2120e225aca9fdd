package jetbrains.youtrack.event.refactoring.reusable

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import jetbrains.exodus.entitystore.EntityId

/**
 * An entity id as it is written to and read from the JSON files, {"typeId":…,"localId":…}. It
 * equals any entity id with the same parts, so it can be compared with and used as a stored id.
 */
internal data class EntityIdJson @JsonCreator constructor(
    @JsonProperty("typeId") private val typeIdValue: Int,
    @JsonProperty("localId") private val localIdValue: Long
) : EntityId {

    override fun getTypeId(): Int = typeIdValue

    override fun getLocalId(): Long = localIdValue

    override fun compareTo(other: EntityId): Int = compareValuesBy(this, other, { it.typeId }, { it.localId })

    override fun equals(other: Any?): Boolean = other is EntityId && other.typeId == typeId && other.localId == localId

    override fun hashCode(): Int = 31 * typeId + localId.hashCode()

    override fun toString(): String = "$typeId-$localId"
}
