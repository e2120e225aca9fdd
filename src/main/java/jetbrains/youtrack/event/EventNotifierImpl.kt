/*
 * Bridges EventListener callbacks to the persistent entity event stream. Registering wraps the
 * listener in an EntityAdapter subscribed to "PersistentEvent" on the legacy multiplexer, which
 * passes each added entity to the listener as a SingleEvent. The map remembers each listener's
 * adapter so that unregistering can detach that same adapter.
 */
package jetbrains.youtrack.event

import java.util.concurrent.ConcurrentHashMap

import jetbrains.charisma.event.EventListener
import jetbrains.charisma.event.EventNotifier
import jetbrains.charisma.main.LocalScoped
import jetbrains.exodus.database.IEntityListener
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityAdapter
import jetbrains.teamsys.dnq.runtime.eventsCompat.EventsMultiplexerLegacy
import jetbrains.youtrack.event.rollback.SingleEvent
import kotlinx.dnq.toXd

import org.springframework.stereotype.Service

@LocalScoped
@Service("eventNotifier")
class EventNotifierImpl : EventNotifier {

    /**
     * Concurrent map from caller listener to its adapter, so register and unregister may run on
     * different threads.
     */
    private var persistentEventListeners: MutableMap<EventListener, IEntityListener<Entity>> = ConcurrentHashMap()

    override fun registerEventListenr(listener: EventListener) {

        val eventListener = object : EntityAdapter<Entity>() {
            override fun addedSync(added: Entity) {
                listener.onEvent(SingleEvent(added.toXd()))
            }
        }
        // The !! throws if the multiplexer has no instance, before anything is stored in the map.
        EventsMultiplexerLegacy.getInstance()!!.addListener("PersistentEvent", eventListener)
        persistentEventListeners.put(listener, eventListener)
    }

    override fun unregisterEventListener(listener: EventListener) {
        val persistentListener = persistentEventListeners.get(listener)
        // A listener that was never registered is ignored.
        if (persistentListener != null) {
            EventsMultiplexerLegacy.removeListenerSafe("PersistentEvent", persistentListener)
            persistentEventListeners.remove(listener)
        }
    }
}
