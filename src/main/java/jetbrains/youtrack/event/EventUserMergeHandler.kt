/*
 * Reassigns the author and creator of stored events from one user to another when users are merged
 * or deleted.
 */
package jetbrains.youtrack.event

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Service

@Service
class EventUserMergeHandler : UserMergeHandler {

    override val priority = 100

    override fun userMerged(from: XdUser, into: XdUser) {
        reassignPersistentEvents(from, into)
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        // The successor is ignored; events of a deleted user go to the shared XdDeletedUser
        // instead.
        reassignPersistentEvents(deleted, XdDeletedUser.get())
    }

    private fun reassignPersistentEvents(from: XdUser, into: XdUser) {
        // Author and creator are rewritten by two separate queries, so an event with both fields
        // set to from is touched in both passes.
        XdAbstractEvent.filter { it.author eq from }.processInBatchesReducingSequence(
                processor = { it.author = into }
        )

        XdAbstractEvent.filter { it.creator eq from }.processInBatchesReducingSequence(
                processor = { it.creator = into }
        )
    }

}
