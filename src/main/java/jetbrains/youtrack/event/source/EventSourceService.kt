/*
 * Spring service that turns an event id string back into a proxy event by asking each injected
 * event source, and looks up a source by its id.
 */
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.api.events.EventSource
import jetbrains.youtrack.event.security.ProxyEventAdapter
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.session
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
open class EventSourceService {
    @Autowired
    private lateinit var sources: List<EventSource>

    /**
     * Decodes the id into optional target and event entity ids and loads each one that is present
     * from the current session. It then asks every source, and the first match in source-list
     * order wins. If a referenced entity was deleted, the method returns null instead of throwing.
     */
    fun findProxyEvent(id: String): SourceEvent? {
        return try {
            val eventId = id.toEventId()
            val targetEntity = eventId.xdTargetId?.let {
                transientEntityStore.session.getEntity(it)
            }
            val eventEntity = eventId.xdEventId?.let {
                transientEntityStore.session.getEntity(it)
            }
            val result = ArrayList<SourceEvent>()
            for (source in sources) {
                val event = source.findEvent(targetEntity, eventEntity)
                event?.let {
                    // The created proxy is cast to ProxyEventAdapter, so any other proxy type
                    // raises ClassCastException.
                    result += SourceEvent(source, it.category.createProxyEvent(it) as ProxyEventAdapter)
                }
            }
            result.firstOrNull()
        } catch (e: EntityRemovedInDatabaseException) {
            null
        }
    }

    fun findSource(id: String): EventSource {
        // Kotlin's first throws NoSuchElementException when no source has this id.
        return sources.first { it.sourceId == id }
    }
}
