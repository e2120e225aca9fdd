package jetbrains.youtrack.event.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.event.persistent.EventHandler
import jetbrains.youtrack.event.persistent.EventProducerImpl
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

/**
 * Asks for a list update of each changed issue: only changes of the subtask and parent links leave
 * it to subtask lists. Records the issue's project, groups and users from before the transaction.
 */
@Component
class IssueListUpdateEventHandler : EventHandler {
    override fun handleEvent(txn: EventProducerImpl.RingBufferTxn, container: Entity, event: Pair<Any?, Entity?>): Boolean {
        val stored = event.second?.toXd<XdAbstractEvent>() ?: return true
        val member = stored.memberName
        if (member == null || (member != txn.subtask && member != txn.parent)) {
            txn.subtasksOnly = false
        }
        when (member) {
            "project" -> stored.removedLinks.firstOrNull()?.let { txn.oldProject = it.id }
            "permittedGroup" -> txn.oldGroups = before(container, member, stored)
            "permittedUser" -> txn.oldUsers = before(container, member, stored)
        }
        return true
    }

    /** The targets of the link before the change: the current ones without the added, with the removed. */
    private fun before(container: Entity, link: String, event: XdAbstractEvent): List<EntityId> =
        container.getLinks(link).map { it.id } - event.addedLinks.map { it.id }.toSet() + event.removedLinks.map { it.id }
}
