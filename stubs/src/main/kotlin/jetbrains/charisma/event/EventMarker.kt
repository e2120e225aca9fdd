// Stand-in for the host's older name of the event marker (the same type as jetbrains.youtrack.api.events.EventMarker) and its marker beans.
package jetbrains.charisma.event

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

typealias EventMarker = jetbrains.youtrack.api.events.EventMarker

@Configuration
open class EventMarkerBeans {
    /** Marks the changes a workflow applies on the system's behalf. */
    @Bean
    open fun systemApplyEventMarker(): EventMarker = EventMarker(2)
}
