package jetbrains.youtrack.event.rollback

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.persistent.XdAbstractEvent

/**
 * Turns one stored event into several in-memory events. EventRollbackService asks the custom
 * multipliers first, then the system ones (the beans of this type), and uses the first that matches.
 */
interface EventMultiplier {
    /**
     * The member name is the one the event is read under, which may differ from the stored one.
     */
    fun match(xdEvent: XdAbstractEvent, memberName: String?): Boolean

    fun multiply(xdEvent: XdAbstractEvent, reverse: Boolean): List<Event>
}
