/*
 * Folds a run of events on one target into a single event that reports their net effect. The
 * constructor copies the identity fields from the first event. Each accumulate call checks a
 * candidate against them, moves the timestamp, marker and content forward, then appends the
 * candidate and makes it the last event. The last event supplies project, author, id and the other
 * delegated properties. An incompatible candidate raises IllegalStateException inside accumulate,
 * which is logged rather than rethrown, so the event is still recorded. The annihilated flag, read
 * through isEmpty, tells callers that the events cancel out.
 */
package jetbrains.youtrack.event.merge

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.rollback.CategorizableEvent
import jetbrains.youtrack.event.rollback.getDebugInfo
import jetbrains.youtrack.event.rollback.getSecureDebugInfo
import mu.KLogging

/**
 * cumulationId is used only in equals and hashCode.
 */
class DirectCumulativeEvent(private val cumulationId: String, initialEvent: Event) : CategorizableEvent() {
    private val events = mutableListOf(initialEvent)

    /**
     * Returns the backing list itself, so a reference taken earlier still sees events accumulated
     * later, including those whose merge failed.
     */
    val distinctEvents: List<Event> get() = events

    override val activityId: String = initialEvent.activityId
    override val memberName: String? = initialEvent.memberName
    override val isPropertyChange: Boolean = initialEvent.isPropertyChange
    override var marker: Byte = initialEvent.marker
        private set
    override var timestamp: Long = initialEvent.timestamp
        private set

    /**
     * Link sets exist only for link events, meaning a named member that is not a property; for
     * property or add/remove events they stay null and the getters return empty sets.
     */
    private val _addedLinks: MutableSet<Entity>? = if (memberName != null && !isPropertyChange)
        initialEvent.addedLinks.toMutableSet()
    else
        null
    private val _removedLinks: MutableSet<Entity>? = if (memberName != null && !isPropertyChange)
        initialEvent.removedLinks.toMutableSet()
    else
        null

    override val oldPropertyValue: Comparable<*>? = initialEvent.oldPropertyValue
    override var newPropertyValue: Comparable<*>? = initialEvent.newPropertyValue
        private set

    override val target: Entity = initialEvent.target
    override val type: XdEventType = initialEvent.type

    // last event in cumulation
    private var lastEvent: Event = initialEvent
    /**
     * Recomputed by every content merge that runs, and forced to true by setAsAnnihilated.
     */
    private var annihilated = false
    /**
     * Set once an ADD is followed by a REMOVE and never cleared; only the add/remove content
     * branch reads it.
     */
    private var annihilatedAddRemove = false

    override val isVisible: Boolean = true

    fun accumulate(e: Event) {
        // Order matters: the member-name and target checks run first, so a mismatch there changes
        // nothing, but a type mismatch is found only after the timestamp has already moved to e's.
        try {
            mergeMemberName(e)
            mergeTarget(e)
            mergeTimestamp(e)
            mergeType(e)
            mergeMarker(e)
            mergeContent(e)
        } catch (ise: IllegalStateException) {
            logger.warn { ise.message ?: "Skip accumulation of event ${getDebugInfo(e)}" }
        }
        // Runs even when a merge step failed, so the rejected event still becomes the source of
        // the delegated properties.
        events.add(e)
        lastEvent = e
    }

    private fun throwIncompatibilityException(e: Event) {
        val accumulatedEvent = getSecureDebugInfo(this)
        val candidateEvent = getSecureDebugInfo(e)

        throw IllegalStateException("Cannot accumulate $candidateEvent with $accumulatedEvent")
    }

    private fun mergeTarget(e: Event) {
        if (target != e.target) {
            throwIncompatibilityException(e)
        }
    }

    private fun mergeMarker(e: Event) {
        if (marker != e.marker) {
            // Once markers disagree the result stays 0, because 0 matches only later events that
            // also carry 0.
            marker = 0
        }
    }

    private fun mergeMemberName(e: Event) {
        val nextMemberName = e.memberName

        // permittedGroup followed by permittedUser, or the reverse, counts as the same member; any
        // other difference, including null against a name, throws.
        val hasDifferentMemberName = memberName != nextMemberName
                && (memberName != "permittedGroup" || nextMemberName != "permittedUser")
                && (memberName != "permittedUser" || nextMemberName != "permittedGroup")

        if (hasDifferentMemberName) {
            throwIncompatibilityException(e)
        }
    }

    private fun mergeContent(e: Event) {
        // no member name means an add/remove event of the target itself
        if (e.memberName == null) {
            accumulateAddRemoveEvent()
        } else if (e.isPropertyChange) {
            // A property event may join only a property cumulation, and a link event only a link
            // one; the throw leaves the value and link sets untouched.
            if (!isPropertyChange) {
                throwIncompatibilityException(e)
            }
            accumulatePropEvent(e)
        } else {
            if (isPropertyChange) {
                throwIncompatibilityException(e)
            }
            accumulateLinkEvent(e)
        }
    }

    private fun accumulateAddRemoveEvent() {
        // annihilated only if an add was followed by a remove
        annihilated = annihilatedAddRemove
    }

    private fun accumulatePropEvent(e: Event) {
        newPropertyValue = e.newPropertyValue
        // Compared with the value from before the first event: old "Open", then "Fixed", then
        // "Open" leaves newPropertyValue "Open" and annihilated true.
        annihilated = oldPropertyValue == newPropertyValue
    }

    private fun accumulateLinkEvent(e: Event) {
        // collect new added/removed links
        _removedLinks!!.addAll(e.removedLinks)
        _addedLinks!!.addAll(e.addedLinks)
        // excess added/removed link pairs must be annihilated
        val intersection = removedLinks.filter { link -> addedLinks.contains(link) }
        _removedLinks.removeAll(intersection)
        _addedLinks.removeAll(intersection)
        // nothing to report if no remains of added/removed links
        annihilated = _addedLinks.isEmpty() && _removedLinks.isEmpty()
    }

    private fun mergeTimestamp(e: Event) {
        // Overwritten rather than maxed, so the cumulation carries the timestamp of the latest
        // event that passed the member and target checks.
        timestamp = e.timestamp
    }

    private fun mergeType(e: Event) {
        // type is fixed from the initial event, so each candidate is checked against the first
        // type, not the previous one; ADD, then a change, then REMOVE still counts as an
        // add-remove pair.
        val oldType = type
        val newType = e.type
        // add-add or remove-remove
        if (oldType == newType) {
            if (oldType == XdEventType.ADD || oldType == XdEventType.REMOVE) {
                throwIncompatibilityException(e)
            }
        }
        // any change event with the following remove is forbidden
        if (oldType != newType && oldType != XdEventType.ADD && newType == XdEventType.REMOVE) {
            throwIncompatibilityException(e)
        }

        if (oldType == XdEventType.ADD && newType == XdEventType.REMOVE) { // annihilating add & remove events
            annihilatedAddRemove = true
        }
    }

    override val removedLinks: Iterable<Entity> get() = _removedLinks ?: emptySet()

    override val addedLinks: Iterable<Entity> get() = _addedLinks ?: emptySet()

    /**
     * These context properties follow the last accumulated event, so they show its author,
     * container and id.
     */
    override val project: XdProject get() = lastEvent.project

    override val container: Entity get() = lastEvent.container

    override val entity get() = lastEvent.entity

    override val author: XdUser get() = lastEvent.author

    override val id get() = lastEvent.id

    override fun getParent() = lastEvent

    /**
     * True means the accumulated events cancelled out and nothing remains to report.
     */
    fun isEmpty(): Boolean = annihilated

    fun setAsAnnihilated() {
        annihilated = true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DirectCumulativeEvent

        // Link sets are compared by content, and lastEvent is compared by that event's own
        // equality.
        if (cumulationId != other.cumulationId) return false
        if (lastEvent != other.lastEvent) return false
        if (memberName != other.memberName) return false
        if (target != other.target) return false
        if (type != other.type) return false
        if (isPropertyChange != other.isPropertyChange) return false
        if (removedLinks != other.removedLinks) return false
        if (addedLinks != other.addedLinks) return false
        if (oldPropertyValue != other.oldPropertyValue) return false
        if (newPropertyValue != other.newPropertyValue) return false
        if (timestamp != other.timestamp) return false
        if (marker != other.marker) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, using the usual multiplier of 31.
        var result = cumulationId.hashCode()
        result = 31 * result + (memberName?.hashCode() ?: 0)
        result = 31 * result + target.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + isPropertyChange.hashCode()
        result = 31 * result + removedLinks.hashCode()
        result = 31 * result + addedLinks.hashCode()
        result = 31 * result + (oldPropertyValue?.hashCode() ?: 0)
        result = 31 * result + (newPropertyValue?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + marker
        result = 31 * result + lastEvent.hashCode()
        return result
    }

    companion object : KLogging()
}
