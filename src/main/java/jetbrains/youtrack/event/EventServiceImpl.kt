/*
 * Spring service answering event queries over persisted real events.
 */
package jetbrains.youtrack.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventService
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.getRealEventsDirect
import jetbrains.youtrack.event.rollback.SingleEvent
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.lastOrNull
import org.springframework.stereotype.Service

@Service("eventService")
class EventServiceImpl : EventService {

    override fun getLastEvent(entity: XdEntity): Event? {
        // Takes the last of the entity's real events and wraps it as a SingleEvent; null when it
        // has none.
        return entity.getRealEventsDirect().lastOrNull()?.let { SingleEvent(it) }
    }

    override fun hasEventsSince(time: Long): Boolean {
        // Strict comparison: an event stamped exactly at time does not count.
        return XdRealEvent.all().filter { it.timestamp gt time }.isNotEmpty
    }

}
