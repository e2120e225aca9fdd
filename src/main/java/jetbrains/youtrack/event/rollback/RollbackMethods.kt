/*
 * Reconstructs an entity's past state by walking its events from newest to oldest and undoing each
 * one inside a transaction. The applyInState functions pick a stop point, run the action on the
 * rolled-back entity and call revert() in finally. The revertTo functions decide where the walk
 * stops, either at an event or at a timestamp. rollback and the private revert do the undoing:
 * property values are written back, links an event added are removed and links it removed are
 * recreated, and ADD, REMOVE and RESTORE events toggle soft-delete flags.
 */
package jetbrains.youtrack.event.rollback

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import com.jetbrains.teamsys.dnq.database.EntityOperations

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.PropertyType
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.revert
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.XdUpdateAware
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence

import mu.KLogging

/**
 * Used only by rollback, to log events whose revert failed and was skipped.
 */
private val logging = object : KLogging() {}

/**
 * Runs action on this entity as it was just before event e0. If e0 is still stored the walk stops
 * at it, otherwise at time t0. Returns null without running action when the entity did not exist
 * at that point.
 */
fun <T : XdEntity, R> T.applyInStateBefore(e0: Entity, t0: Long, action: T.() -> R): R? = transactional {
    try {
        return@transactional (if (!EntityOperations.isRemoved(e0)) revertToStateBefore(e0) else revertToStateBeforeTime(t0))?.action()
    } finally {
        // In finally, so it runs even when action or a rollback step throws.
        revert()
    }
}

/**
 * Same as applyInStateBefore, but the event e1, or events at time t1, stay applied.
 */
fun <T : XdEntity, R> T.applyInStateAfter(e1: Entity, t1: Long, action: T.() -> R): R? = transactional {
    try {
        return@transactional (if (!EntityOperations.isRemoved(e1)) revertToStateAfter(e1) else revertToStateAfterTime(t1))?.action()
    } finally {
        revert()
    }
}

/**
 * Rolls back every event newer than timestamp, while events at exactly timestamp stay applied. For
 * events at 30, 20 and 10 and a timestamp of 20, only 30 is undone. If rollback returns null for
 * an issue ADD, the next pass stops the walk and null is returned.
 */
fun <T : XdEntity> T.revertToStateAfterTime(timestamp: Long): T? {
    var result: T? = this
    for (event in getEventsReversed().asSequence()) {
        // Called before the stop check, so after a break, updated and updatedBy match the newest
        // event still in force.
        this.takeUpdatedFrom(event)
        if (result == null || event.timestamp <= timestamp) {
            break
        } else {
            result = this.rollback(event)
        }
    }
    return result
}

/**
 * Events at exactly timestamp are undone too. For events at 30, 20 and 10 and a timestamp of 20,
 * both 30 and 20 are rolled back and 10 stops the walk.
 */
fun <T : XdEntity> T.revertToStateBeforeTime(timestamp: Long): T? {
    var result: T? = this
    for (event in getEventsReversed().asSequence()) {
        this.takeUpdatedFrom(event)
        if (result == null || event.timestamp < timestamp) {
            break
        } else {
            result = this.rollback(event)
        }
    }
    return result
}

/**
 * The stop event stays applied. The result of rollback is ignored, so this is returned even past
 * an issue ADD. If stopEvent is not among the events, all of them are undone.
 */
fun <T : XdEntity> T.revertToStateAfter(stopEvent: Entity): T {
    val eventsReversed = getEventsReversed().asSequence()
    val stopId = stopEvent.id
    for (event in eventsReversed) {
        this.takeUpdatedFrom(event)
        if (event.entityId == stopId) {
            break
        } else {
            this.rollback(event)
        }
    }
    return this
}

/**
 * Returns null at once when stopEvent created this entity, since nothing existed before it.
 */
fun <T : XdEntity> T.revertToStateBefore(stopEvent: Entity): T? {
    val xdEvent = stopEvent.toXd<XdAbstractEvent>()
    if (xdEvent.target == this.entity && xdEvent.type == XdEventType.ADD)
        return null

    val stopId = stopEvent.id
    val eventsReversed = getEventsReversed().asSequence()
    var breakOnNext = false
    // the stop event itself is rolled back as well
    for (event in eventsReversed) {
        this.takeUpdatedFrom(event)
        // Breaking one event later lets takeUpdatedFrom copy the author and time of the newest
        // event that remains.
        if (breakOnNext) {
            break
        }
        if (event.entityId == stopId) {
            breakOnNext = true
        }
        this.rollback(event)
    }
    return this
}

private fun <T : XdEntity> T.takeUpdatedFrom(event: XdAbstractEvent) {
    if (this is XdUpdateAware) {
        this.updatedBy = event.author
        this.updated = event.timestamp
    }
}

/**
 * Undoes one event on its target, which may be an entity other than this. Returns null only for an
 * issue ADD, which tells callers the issue did not exist yet. Every other case returns this,
 * including reverts that throw; those are logged and skipped.
 */
fun <T : XdEntity> T.rollback(event: XdAbstractEvent): T? {
    val type = event.type
    if (type == XdEventType.MODIFY_LINK || type == XdEventType.MODIFY_PROPERTY) {
        try {
            event.revert(type, event.target)
        } catch (e: Throwable) {
            logging.logger.warn(e) { "Skip rolling back of event [${event.getEventDebugInfo()}]" }
        }

    } else if (type == XdEventType.ADD || type == XdEventType.REMOVE || type == XdEventType.RESTORE) {
        // ADD, REMOVE and RESTORE are undone by toggling soft-delete flags. Targets of other types
        // are left as they are.
        val xdTarget = event.target.toXd<XdEntity>()
        if (xdTarget is XdIssue) {
            if (type == XdEventType.ADD) {
                return null
            } else {
                // REMOVE is undone by clearing deleted, and RESTORE by setting it again.
                xdTarget.deleted = type == XdEventType.RESTORE
            }
        } else if (xdTarget is XdIssueComment) {
            // ADD also sets deleted, so a comment rolled back past its creation is kept as a
            // deleted record.
            xdTarget.deleted = type != XdEventType.REMOVE
        } else if (xdTarget is XdIssueAttachment) {
            xdTarget.removed = type != XdEventType.REMOVE
        }
    }
    return this
}

/**
 * Writes the member named by this event back to its earlier value on target. Throws
 * IllegalArgumentException for other event types, a null member name or a link without association
 * metadata.
 */
private fun XdAbstractEvent.revert(type: XdEventType, target: Entity) {
    if (type != XdEventType.MODIFY_LINK && type != XdEventType.MODIFY_PROPERTY) {
        throw IllegalArgumentException("Cannot revert event " + getEventDebugInfo() + ": incompatible type")
    }
    val memberName = this.memberName ?: throw IllegalArgumentException("Cannot revert event " +
    getEventDebugInfo() + ": empty member name")
    if (this.isPropertyChange) {
        // Blob members are checked first because they are read and written apart from plain
        // properties. A text member whose blob is cleared now still counts as one.
        val isBlob = target.blobNames.contains(memberName) || (target.store as TransientEntityStore).modelMetaData
                ?.getEntityMetaData(target.type)?.getPropertyMetaData(memberName)?.type == PropertyType.TEXT
        if (isBlob) {
            // The current value goes through getOldPropertyValue, and the result is written back.
            val oldValue = getOldPropertyValue(target.getBlobString(memberName))
            PrimitiveAssociationSemantics.setBlob(target, memberName, oldValue as String?)
        } else {
            val oldValue = getOldPropertyValue(target.getProperty(memberName))
            PrimitiveAssociationSemantics.set(target, memberName, oldValue)
        }
    } else {
        val store = target.store as TransientEntityStore
        val mmd = store.modelMetaData
        val emd = mmd?.getEntityMetaData(target.type)
        val data = emd?.getAssociationEndMetaData(memberName) ?:
                throw IllegalArgumentException("Cannot revert event ${getEventDebugInfo()}: no metadata for ${target.type}.$memberName")
        val cardinality = data.cardinality
        val amd = data.associationMetaData
        var oppositeEnd: Pair<String, AssociationEndCardinality>? = null
        // For associations with two ends, the opposite end is updated too, so both sides agree
        // after the undo.
        if (amd.type != AssociationType.Directed) {
            val aemd = amd.getOppositeEnd(data)
            oppositeEnd = aemd.name to aemd.cardinality
        }
        // Added links are undone before removed ones are restored. If a to-one link moved from A
        // to B (B added, A removed), clearing first and then setting A leaves A. The other order
        // would end with null.
        for (addedEntity in addedLinks) {
            if (cardinality.isMultiple) {
                DirectedAssociationSemantics.removeToMany(target, memberName, addedEntity)
            } else {
                DirectedAssociationSemantics.setToOne(target, memberName, null)
            }
            if (oppositeEnd != null) {
                val (oppositeMemberName, oppositeCardinality)  = oppositeEnd
                if (oppositeCardinality.isMultiple) {
                    DirectedAssociationSemantics.removeToMany(addedEntity, oppositeMemberName, target)
                } else {
                    DirectedAssociationSemantics.setToOne(addedEntity, oppositeMemberName, null)
                }
            }
        }
        for (removedEntity in removedLinks) {
            if (cardinality.isMultiple) {
                DirectedAssociationSemantics.createToMany(target, memberName, removedEntity)
            } else {
                DirectedAssociationSemantics.setToOne(target, memberName, removedEntity)
            }
            if (oppositeEnd != null) {
                val (oppositeMemberName, oppositeCardinality)  = oppositeEnd
                if (oppositeCardinality.isMultiple) {
                    DirectedAssociationSemantics.createToMany(removedEntity, oppositeMemberName, target)
                } else {
                    DirectedAssociationSemantics.setToOne(removedEntity, oppositeMemberName, target)
                }
            }
        }
    }
}
