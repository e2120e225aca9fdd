/*
 * Listens for newly added real events and hands each one that lacks the system-apply marker to the
 * merging job processor, together with the merge consumers enabled for its issue. Spring injects
 * the marker, the multiplexer and the consumers, and the listener is registered in onAfterInit,
 * after that injection.
 */
package jetbrains.youtrack.event.merge

import jetbrains.charisma.event.EventMarker
import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.springframework.configuration.runtime.ServiceLocatorAdapter
import jetbrains.youtrack.api.events.EventMergeConsumer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service
class EventMergeConsumersService : ServiceLocatorAdapter() {

    override fun getDependeeNames(): List<String> = emptyList()

    @Autowired
    @Qualifier("systemApplyEventMarker")
    private lateinit var systemApplyMarker: EventMarker

    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    /**
     * This dependency is optional. With no EventMergeConsumer beans the list stays empty, so no
     * event is ever queued.
     */
    @Autowired(required = false)
    private var consumers: List<EventMergeConsumer> = emptyList()

    /**
     * Looked up from the service locator on every access instead of being injected.
     */
    private val eventMergingJobProcessor: EventMergingJobProcessor
        get() = ServiceLocator.getBean("eventMergingJobProcessor") as EventMergingJobProcessor

    override fun onAfterInit() {
        eventsMultiplexer.addListener(XdRealEvent, object : XdEntityListener<XdRealEvent> {
            override fun addedSync(added: XdRealEvent) {
                val marker = added.marker
                // Events applied by the system are not merged
                if (marker == null || marker != systemApplyMarker.id) {
                    val issue = added.issue
                    // Only consumers whose isEnabled returns true for the issue's entity are
                    // passed on, and if none do, nothing is queued.
                    val activeWatchers = consumers.filter { it.isEnabled(issue.entity) }
                    if (activeWatchers.isNotEmpty()) {
                        eventMergingJobProcessor.queue(issue, added, activeWatchers)
                    }
                }
            }
        })
    }
}
