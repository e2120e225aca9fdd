/*
 * Flags an event that could not be rebuilt by prefixing its member name with a marker, or by using
 * the marker alone when the name is null.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.youtrack.event.persistent.XdAbstractEvent

class CorruptedEvent(event: XdAbstractEvent) : SingleEvent(event) {

    companion object {
        private const val CORRUPTED_MEMBER_NAME = "corrupted$"
    }

    override val memberName: String
        get() = CORRUPTED_MEMBER_NAME + (super.memberName ?: "")
}
