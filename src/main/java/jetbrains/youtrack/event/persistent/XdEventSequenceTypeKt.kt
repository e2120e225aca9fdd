/*
 * Reads and writes an entity's event sequence type through a to-one link, and moves the type
 * between states as events arrive.
 */
@file:JvmName("XdEventSequenceTypeKt")

package jetbrains.youtrack.event.persistent

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.isNotEmpty

/**
 * Steps the type for a real or non-real event. An unset type with a non-real event becomes LAYERED
 * if getRealEventsDirect is not empty, and ONLY_IMPORTED otherwise. An unset type with a real
 * event stays unset. ONLY_IMPORTED with a real event becomes SEQUENTIAL_IMPORTED_REAL, which
 * becomes LAYERED with a non-real event. LAYERED is left as it is.
 */
fun XdEntity.updateEventSequenceType(isReal: Boolean) {
    val eventSequenceType = getEventSequenceType()
    if (eventSequenceType == null) {
        if (!isReal) {
            if (getRealEventsDirect().isNotEmpty) {
                setImportType(XdEventSequenceType.LAYERED)
            } else {
                setImportType(XdEventSequenceType.ONLY_IMPORTED)
            }
        }
    } else when (eventSequenceType) {
        XdEventSequenceType.ONLY_IMPORTED -> if (isReal) {
            setImportType(XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL)
        }
        XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL -> {
            if (!isReal) {
                setImportType(XdEventSequenceType.LAYERED)
            }
        }
    }
}

/**
 * A null type is passed on as a null target for the link.
 */
fun XdEntity.setImportType(type: XdEventSequenceType?) {
    DirectedAssociationSemantics.setToOne(entity, XdEventSequenceType.ISSUE_EVENT_SEQUENCE_TYPE_LINK_NAME, type?.entity)
}

val XdEntity.eventSequenceType: XdEventSequenceType?
    @JvmName("eventSequenceType") get() = getEventSequenceType()

var XdEntity.importType: XdEventSequenceType?
    @JvmName("importType") get() = getEventSequenceType()
    @JvmName("importType") set(value) = setImportType(value)

/**
 * Returns null when the link is unset.
 */
fun XdEntity.getEventSequenceType(): XdEventSequenceType? {
    val toOne = AssociationSemantics.getToOne(entity, XdEventSequenceType.ISSUE_EVENT_SEQUENCE_TYPE_LINK_NAME)
    return toOne?.toXd()
}
