package jetbrains.youtrack.event.issue.liveupdate

import javax.ws.rs.core.MediaType

import jetbrains.youtrack.event.issue.IssueEvent
import jetbrains.youtrack.event.liveupdate.Subscription

import org.glassfish.jersey.media.sse.OutboundEvent

/**
 * The SSE chunk of an event for one subscription: the event as JSON, named by its event type unless
 * the subscription's output omits event names (then clients get it as a plain message).
 */
fun createChunk(subscription: Subscription, event: IssueEvent): OutboundEvent {
    val builder = OutboundEvent.Builder()
            .mediaType(MediaType.APPLICATION_JSON_TYPE)
            .data(event::class.java, event)
    val name = event.getEventType()
    if (name != null && !subscription.output.omitEventNames) {
        builder.name(name)
    }
    return builder.build()
}
