package jetbrains.youtrack.event.rollback

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.rollback.multiplier.AddIssueCommentEventMultiplier
import jetbrains.youtrack.event.rollback.multiplier.AddIssueEventMultiplier
import jetbrains.youtrack.event.rollback.snapshot.EntityLinkHistorySnapshot
import jetbrains.youtrack.event.rollback.snapshot.EntityPropertiesHistorySnapshot
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

/**
 * The events a creation event stands for while ConversionUtils rolls back the tail of the history,
 * newest first: the multiplier's own reversed expansion, which reads the state at creation from the
 * stored history, so the snapshots that ConversionUtils passes in are not read.
 */
fun EventMultiplier.toReversedMultipliedEvents(xdEvent: XdAbstractEvent, snapshot: EntityPropertiesHistorySnapshot,
                                               currentSnapshot: EntityLinkHistorySnapshot, target: Entity): Collection<Event> =
        multiply(xdEvent, reverse = true)

/**
 * The tail multipliers by target entity type: the creation multipliers of issues and of issue
 * comments. They are no beans, since as system multipliers they would match their own inner
 * createEvents call again.
 */
@Component("tailEventMultiplierPool")
class TailEventMultiplierPool {
    val multiplierByType: Map<String, EventMultiplier> = mapOf(
            XdIssue.entityType to AddIssueEventMultiplier(),
            XdIssueComment.entityType to AddIssueCommentEventMultiplier())
}

/**
 * The bean is looked up by name on every access and is not cached.
 */
val tailEventMultiplierPool: TailEventMultiplierPool
    get() = ServiceLocator.getBean("tailEventMultiplierPool") as TailEventMultiplierPool
