/*
 * Spring component that turns removed-entity data into comment-removal records on a ring buffer
 * transaction. handleRemovedEvent writes a CommentRemovedDTO only when the change has an author
 * and the removed entity is an issue comment. Any other removal, or a change without an author,
 * adds nothing. The record holds the ids of the issue, the comment and both authors, plus two
 * times, and limits who may read it through comment security.
 */
package jetbrains.youtrack.event.issue

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.category.commentsCategory
import jetbrains.youtrack.event.persistent.EntityRemovedDTO
import jetbrains.youtrack.event.persistent.EventHandler
import jetbrains.youtrack.event.persistent.EventProducerImpl
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.security.issueCommentSecurity

import org.springframework.stereotype.Component

@Component
class RemovedCommentEventHandlerImpl : EventHandler {
    override fun handleRemovedEvent(txn: EventProducerImpl.RingBufferTxn,
                                    target: RemovedEntityData,
                                    data: InMemoryTransactionEventsData) {
        val author = data.author
        // Without an author there is no changeAuthor id for the record, so nothing is written.
        if (author != null) {
            if (target.entityType == XdIssueComment) {
                // The container id becomes the issue and the removed entity id becomes the target.
                txn.next.set(
                        CommentRemovedDTO(
                                target.containerId,
                                target.entityId,
                                target.created,
                                data.timestamp,
                                target.authorId,
                                author.id
                        )
                )
            }
        }
    }


    /**
     * created is the comment's creation time and timestamp the removal time. entityAuthor wrote
     * the comment; changeAuthor removed it.
     */
    data class CommentRemovedDTO(override val issue: EntityId,
                                         override val target: EntityId,
                                         override val created: Long,
                                         override val timestamp: Long,
                                         override val entityAuthor: EntityId,
                                         override val changeAuthor: EntityId) : EntityRemovedDTO {
        override fun getCategory(): EventCategory = commentsCategory

        /**
         * Depends only on the project and user; entityAuthor is not consulted.
         */
        override fun isAccessible(user: XdUser, project: XdProject): Boolean = issueCommentSecurity.canReadNotOwnComments(project, user)
    }
}
