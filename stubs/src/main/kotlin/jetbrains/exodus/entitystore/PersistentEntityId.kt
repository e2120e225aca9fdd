// Stand-in for the host database's entity id: "typeId-localId".
package jetbrains.exodus.entitystore

data class PersistentEntityId(private val typeIdValue: Int, private val localIdValue: Long) : EntityId {
    override fun getTypeId(): Int = typeIdValue

    override fun getLocalId(): Long = localIdValue

    override fun compareTo(other: EntityId): Int =
        compareValuesBy(this, other, { it.typeId }, { it.localId })

    override fun toString() = "$typeIdValue-$localIdValue"

    companion object {
        @JvmStatic
        fun toEntityId(representation: String): EntityId = parse(representation)

        fun parse(representation: String): PersistentEntityId {
            val parts = representation.split('-')
            require(parts.size == 2) { "Invalid entity id: $representation" }
            return PersistentEntityId(parts[0].toInt(), parts[1].toLong())
        }
    }
}
