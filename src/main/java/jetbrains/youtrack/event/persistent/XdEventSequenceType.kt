/*
 * Enum entity with three event sequence types, kept in the transient store container.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdEventSequenceType(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdEventSequenceType>("EventSequenceType", TransientStoreContainer) {
        val ONLY_IMPORTED by enumField {}

        val SEQUENTIAL_IMPORTED_REAL by enumField {}

        val LAYERED by enumField {}

        /**
         * Link name under which an entity's sequence type is stored and read in
         * XdEventSequenceTypeKt.
         */
        const val ISSUE_EVENT_SEQUENCE_TYPE_LINK_NAME = "__EVENT_SEQUENCE_TYPE"
    }
}
