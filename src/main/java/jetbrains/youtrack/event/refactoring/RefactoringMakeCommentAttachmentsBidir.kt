/*
 * Adds the reverse link for comment attachments: for every IssueComment that has attachments, each
 * attachment's comment link is set to that comment. All of this happens inside one exclusive
 * persistent-store transaction. Once that transaction completes, the refactoring is marked applied
 * in a separate transient-store transaction. Exceptions are not caught here, so a failed pass
 * leaves it unmarked.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.exodus.entitystore.StoreTransactionalExecutable
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring

open class RefactoringMakeCommentAttachmentsBidir: XdRefactoring() {
    /**
     * Returns false because apply opens its own exclusive transaction.
     */
    override fun requireTnx() = false

    override fun apply(meta: XdApplicationMetaData) {
        val engine = ServiceLocator.getBean("queryEngine") as YouTrackQueryEngine
        persistentEntityStore.executeInExclusiveTransaction(StoreTransactionalExecutable { txn ->
            // every attachment of a comment gets the reverse link to that comment
            txn.findWithLinks("IssueComment", "attachments").forEach { comment ->
                comment.getLinks("attachments").forEach { attachment ->
                    attachment.setLink("comment", comment)
                }
            }
        })
        // This line is not reached when the exclusive transaction throws, so the refactoring is
        // marked applied only after every reverse link was written.
        DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
            markApplied()
        }
    }
}
