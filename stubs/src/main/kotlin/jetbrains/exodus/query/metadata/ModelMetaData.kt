// Stand-in for the host database's model metadata: entity types and the associations registered between them.
package jetbrains.exodus.query.metadata

enum class AssociationType { Directed, Undirected, Aggregation }

enum class AssociationEndCardinality {
    _0_1, _1, _0_n, _1_n;

    val isMultiple: Boolean get() = this == _0_n || this == _1_n
}

class AssociationEndMetaData(val name: String, val oppositeEntityMetaData: EntityMetaData, val cardinality: AssociationEndCardinality) {
    /** The association this end belongs to. */
    lateinit var associationMetaData: AssociationMetaData
        internal set
}

class AssociationMetaData(val type: AssociationType, private val sourceEnd: AssociationEndMetaData, private val targetEnd: AssociationEndMetaData?) {
    fun getOppositeEnd(end: AssociationEndMetaData): AssociationEndMetaData =
        (if (end === sourceEnd) targetEnd else sourceEnd) ?: throw IllegalArgumentException("Association of ${end.name} has one end")
}

enum class PropertyType { PRIMITIVE, BLOB, TEXT }

class PropertyMetaData(val name: String, val type: PropertyType)

class EntityMetaData(val type: String, val superType: String?) {
    internal val associationEnds = LinkedHashMap<String, AssociationEndMetaData>()

    fun getAssociationEndMetaData(name: String): AssociationEndMetaData? = associationEnds[name]

    internal val properties = LinkedHashMap<String, PropertyMetaData>()

    fun getPropertyMetaData(name: String): PropertyMetaData? = properties[name]
}

interface ModelMetaData {
    fun getEntityMetaData(typeName: String): EntityMetaData?
}

class ModelMetaDataImpl : ModelMetaData {
    private val types = LinkedHashMap<String, EntityMetaData>()

    fun addEntityMetaData(type: String, superType: String?) {
        types.getOrPut(type) { EntityMetaData(type, superType) }
    }

    override fun getEntityMetaData(typeName: String): EntityMetaData? = types[typeName]

    /** Registers the kind of a property of the type. */
    fun addPropertyMetaData(entityType: String, name: String, type: PropertyType) {
        val metaData = types[entityType] ?: throw IllegalArgumentException("No entity type $entityType")
        metaData.properties[name] = PropertyMetaData(name, type)
    }

    fun hasAssociation(sourceEntityName: String, targetEntityName: String, sourceName: String): Boolean =
        types[sourceEntityName]?.getAssociationEndMetaData(sourceName)?.oppositeEntityMetaData?.type == targetEntityName

    /**
     * The four cascade-delete and clear-on-delete flags of each end are dropped, and the ends keep
     * only name, opposite type and cardinality; in Xodus the association ends carry these flags,
     * and entity deletion consults them.
     */
    @Suppress("UNUSED_PARAMETER")
    fun addAssociation(
        sourceEntityName: String, targetEntityName: String, type: AssociationType,
        sourceName: String, sourceCardinality: AssociationEndCardinality,
        sourceCascadeDelete: Boolean, sourceClearOnDelete: Boolean, sourceTargetCascadeDelete: Boolean, sourceTargetClearOnDelete: Boolean,
        targetName: String?, targetCardinality: AssociationEndCardinality?,
        targetCascadeDelete: Boolean, targetClearOnDelete: Boolean, targetTargetCascadeDelete: Boolean, targetTargetClearOnDelete: Boolean
    ) {
        val source = types[sourceEntityName] ?: throw IllegalArgumentException("No entity type $sourceEntityName")
        val target = types[targetEntityName] ?: throw IllegalArgumentException("No entity type $targetEntityName")
        val sourceEnd = AssociationEndMetaData(sourceName, target, sourceCardinality)
        source.associationEnds[sourceName] = sourceEnd
        var targetEnd: AssociationEndMetaData? = null
        if (targetName != null && targetCardinality != null) {
            targetEnd = AssociationEndMetaData(targetName, source, targetCardinality)
            target.associationEnds[targetName] = targetEnd
        }
        AssociationMetaData(type, sourceEnd, targetEnd).let { sourceEnd.associationMetaData = it; targetEnd?.associationMetaData = it }
    }
}
