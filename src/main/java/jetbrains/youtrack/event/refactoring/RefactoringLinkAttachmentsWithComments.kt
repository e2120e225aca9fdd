/*
 * Links issue attachments to the comments that were added together with them, judged by the ADD
 * events of the history. Real and imported ADD events that target a comment or an attachment are
 * loaded as one list sorted by timestamp. The list is fed in batches to CommentAttachmentLinker.
 * That class groups consecutive events with the same timestamp and author, keeping one
 * PerIssueCommentAttachmentLinker per issue in the group. When a group closes, the attachments it
 * collected are added to that issue's comment. A final link() closes the last group, report() logs
 * the totals, and the refactoring is then marked applied.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.Or
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.rollback.getEventDebugInfo
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches

import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.toXd

import mu.KLogging

class RefactoringLinkAttachmentsWithComments : XdRefactoring() {

    /**
     * Link names under which an event points at its target comment or attachment; the query and
     * process() both read them.
     */
    private val commentTargetLink: String = XdAbstractEvent.linkToTarget(XdIssueComment)
    private val attachmentTargetLink: String = XdAbstractEvent.linkToTarget(XdIssueAttachment)

    companion object : KLogging()

    override fun apply(meta: XdApplicationMetaData) {

        val queryNode = And(
                LinkEqual("type", XdEventType.ADD.entity),
                Or(LinkNotNull(commentTargetLink), LinkNotNull(attachmentTargetLink))
        )

        // The events are read into a fixed list in a transient transaction, so batch processing
        // iterates a snapshot instead of a live query.
        val events = DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
            val realEventsWithLinks = XdRealEvent.query(queryNode)
            val importedEventsWithLinks = XdImportedEvent.query(queryNode)
            // Ascending timestamp order is what lets process() treat a run of equal timestamps as
            // one group.
            realEventsWithLinks.union(importedEventsWithLinks).sortedBy(XdIssueEvent::timestamp).toList()
        }

        val commentAttachmentLinker = CommentAttachmentLinker()
        processInBatches(events, "Link attachments with comments: %d comment/attachment events checked", 1000) { event ->
            commentAttachmentLinker.process(event)
        }
        // The last group is only closed by a later event, so without this call its attachments
        // would never be linked.
        commentAttachmentLinker.link()
        commentAttachmentLinker.report()
        markApplied()

    }

    inner class CommentAttachmentLinker {
        /**
         * Author and timestamp of the group being collected; link() resets them to null and 0.
         */
        private var author: XdUser? = null
        private var timestamp: Long = 0L
        private val linkers = mutableMapOf<XdIssue, PerIssueCommentAttachmentLinker>()

        /**
         * linkedComments grows by one for each per-issue linker that created at least one link;
         * linkedAttachments grows by that linker's link count.
         */
        var linkedComments = 0
        var linkedAttachments = 0

        fun process(event: XdIssueEvent) {
            val nextAuthor = event.author
            val nextTimestamp = event.timestamp
            val nextIssue = event.issue
            // a later event or another author closes the collected group
            if (nextTimestamp > timestamp || nextAuthor != author) {
                link()
                timestamp = nextTimestamp
                author = nextAuthor
            }
            // The comment target is checked first, so an event with both targets counts only as a
            // comment. A second comment for the same issue in a group replaces the first.
            event.entity.getLink(commentTargetLink)?.let { commentTarget ->
                linkers.getOrPut(nextIssue) { PerIssueCommentAttachmentLinker() }.setComment(commentTarget)
            } ?: event.entity.getLink(attachmentTargetLink)?.let { attachmentTarget ->
                linkers.getOrPut(nextIssue) { PerIssueCommentAttachmentLinker() }.addAttachment(attachmentTarget)
            } ?: run {
                // This branch is reached only when the event has neither target link.
                logger.warn { "Skip event ${getEventDebugInfo(event)} violated query - has no comment nor attachment as a target" }
            }
        }

        fun link() {
            for (it in linkers.values) {
                val links = it.createLinks()
                // A group with a comment and two live attachments returns 2, adding 1 to
                // linkedComments and 2 to linkedAttachments.
                if (links > 0) {
                    linkedComments++
                    linkedAttachments += links
                }
            }
            // Attachments whose group had no comment are dropped here unlinked.
            linkers.clear()
            timestamp = 0L
            author = null
        }

        fun report() {
            logger.info { "Link attachments with comments: $linkedComments comments linked with $linkedAttachments attachments" }
        }
    }


    private inner class PerIssueCommentAttachmentLinker {

        private var comment: XdIssueComment? = null
        private val attachments = mutableListOf<XdIssueAttachment>()

        fun setComment(commentEntity: Entity) {
            comment = commentEntity.toXd()
        }

        fun addAttachment(attachmentEntity: Entity) {
            attachmentEntity.toXd<XdIssueAttachment>().let { attachment ->
                if (!(attachment.removed || attachment.isRemoved)) {
                    attachments.add(attachment)
                }
            }
        }

        /**
         * Returns the number of attachments added. It returns 0 when there is no comment or no
         * live attachment, and in that case nothing is added.
         */
        fun createLinks(): Int {
            if (attachments.isNotEmpty()) {
                comment?.attachments?.let {
                    it.addAll(attachments)
                    flush()
                    return attachments.size
                }
            }
            return 0
        }

    }

}
