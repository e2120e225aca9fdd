package jetbrains.youtrack.event.liveupdate

import jetbrains.youtrack.eventSource.EventOutputContainer

/**
 * One client connection that receives live updates.
 */
interface Subscription {
    val output: EventOutputContainer
}
