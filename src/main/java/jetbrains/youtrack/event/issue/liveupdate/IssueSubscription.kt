package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.event.liveupdate.Subscription
import jetbrains.youtrack.eventSource.EventOutputContainer

/**
 * One connection that follows the live updates of one issue page. Subscriptions are compared by
 * identity, so the same output subscribed twice counts twice.
 */
class IssueSubscription(override val output: EventOutputContainer, val issue: TransientEntity) : Subscription
