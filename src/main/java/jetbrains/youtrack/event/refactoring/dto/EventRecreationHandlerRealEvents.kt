package jetbrains.youtrack.event.refactoring.dto

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.refactoring.EventRecreationHandler
import jetbrains.youtrack.event.refactoring.EventRecreationStub
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Offers every stored real event for event re-creation, so that the existing history is written
 * anew in its place in time among the recreated events before the old events are deleted. Events
 * without a target are left out.
 */
@Component
class EventRecreationHandlerRealEvents : EventRecreationHandler {

    override val entityType: String
        get() = XdRealEvent.entityType

    override val stubs: Sequence<EventRecreationStub>
        get() = XdRealEvent.all().asSequence().mapNotNull { event ->
            val entity = event.entity
            entity.getLink(event.actualTargetLinkName)?.let { target ->
                val issue = entity.getLink(XdAbstractEvent.linkToTarget(XdIssue))?.toXd<XdIssue>()
                EventRecreationStub(event.timestamp, event.author, target, issue, entity)
            }
        }
}
