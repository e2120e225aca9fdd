/*
 * Detaches a logically deleted issue from its links and later restores those links from the
 * issue's event history. After workflows run on deletion, issues joined to it by the duplicate
 * link type are collected, every link is cleared, and votes are recounted on those issues. Restore
 * finds the latest REMOVE event and every event at the same timestamp, then relinks each removed
 * issue. Editable link types are relinked at once and flushed. Read-only ones are queued and
 * relinked later in a background job.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.charisma.links.clearAllLinks
import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.exodus.core.dataStructures.hash.HashSet
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.api.scheduling.maintenanceJobProcessor
import jetbrains.youtrack.api.workflow.configuration.workflowIssueListenerDisabled
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.job.LocalJob
import jetbrains.youtrack.core.persistent.LogicalDeleteEntityHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.service.issueDuplicateService

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.lastOrNull
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd

import mu.KLogging

import org.springframework.stereotype.Service

@Service
class IssueLogicalDeleteHandler : LogicalDeleteEntityHandler<XdIssue> {
    /**
     * Binds this handler to issue entities through the XdIssue companion.
     */
    override val entityType: XdIssue.Companion
        get() = XdIssue

    /**
     * Nothing happens at this stage; link cleanup waits until workflows have run.
     */
    override fun markDeleted(entity: XdEntity) {

    }

    override fun markDeletedAfterWorkflow(entity: XdEntity) {
        entity as XdIssue
        // Linked issues must be gathered before clearAllLinks, or the lookup would find nothing.
        // The set keeps an issue linked in both directions only once.
        val duplicateIssues = HashSet<XdIssue>()
        // Throws if the duplicate link type is absent.
        issueLinkTypeAux.duplicate!!.let { duplicate ->
            duplicateIssues.addAll(entity.getLinkedIssues(duplicate.getDirectedLink(LinkDirection.BOTH)).asIterable())
        }

        entity.clearAllLinks(LinkDirection.BOTH)

        // Runs only after every link is cleared, so each recount sees the issue already detached.
        duplicateIssues.forEach { issueDuplicateService.recountVotes(it) }
    }

    override fun restore(entity: XdEntity) {
        entity as XdIssue
        // Without any REMOVE event there is nothing to restore, and the method returns without
        // relinking.
        val removeEvent =
            XdIssueEvent.filter { (it.issue eq entity) and (it.type eq XdEventType.REMOVE) }.lastOrNull() ?: return

        // Events sharing the removal's timestamp are treated as one deletion. For example, link
        // removals stamped with that same instant are replayed together.
        val issueRemoveEvents = XdIssueEvent.filter { (it.issue eq entity) and (it.timestamp eq removeEvent.timestamp) }
            .toList()

        // Each entry holds the prototype, the restored issue's side of the link and the other
        // issue, for deferred relinking.
        val readOnlyLinks = mutableListOf<Triple<XdIssueLinkPrototype, LinkDirection, XdIssue>>()

        for (xdEvent in issueRemoveEvents) {
            // member names ending in "s" are matched against outward associations
            // A null member name fails this check and the event is skipped.
            if (xdEvent.memberName?.endsWith("s") == true) {
                val prototype = XdIssueLinkPrototype.filter { it.sourceToTargetAssociationName eq xdEvent.memberName }.firstOrNull()
                if (prototype != null) {
                    xdEvent.removedLinks.forEach {
                        val targetIssue = it.toXd<XdIssue>()
                        // Read-only prototypes are not linked in this transaction.
                        if (prototype.isReadOnly) {
                            readOnlyLinks.add(Triple(prototype, LinkDirection.OUTWARD, targetIssue))
                        } else {
                            relink(entity, targetIssue, prototype, LinkDirection.OUTWARD)
                        }

                    }
                }
            }
            // member names ending in "t" are matched against inward associations
            if (xdEvent.memberName?.endsWith("t") == true) {
                val prototype = XdIssueLinkPrototype.filter { it.targetToSourceAssociationName eq xdEvent.memberName }.firstOrNull()
                if (prototype != null) {
                    xdEvent.removedLinks.forEach {
                        val targetIssue = it.toXd<XdIssue>()
                        if (prototype.isReadOnly) {
                            readOnlyLinks.add(Triple(prototype, LinkDirection.INWARD, targetIssue))
                        } else {
                            relink(entity, targetIssue, prototype, LinkDirection.INWARD)
                        }
                    }
                }
            }
        }
        // Commits the editable relinks before the deferred job is submitted.
        flush()

        // read-only links are restored in a separate job, each in its own transaction, with workflows disabled
        maintenanceJobProcessor.submit(object : LocalJob(user = loggedInUser) {
            override fun execute() {
                runWith(workflowIssueListenerDisabled) {
                    readOnlyLinks.forEach { (link, direction, targetIssue) ->
                        try {
                            // Each link gets its own transaction, so one failure does not roll
                            // back the others.
                            transactional {
                                relink(entity, targetIssue, link, direction)
                            }
                        } catch (e : Throwable) {
                            // The warning is logged in a fresh transaction after the relink
                            // attempt has failed.
                            transactional {
                                logger.warn("Failed to relink ${entity.idReadable} and ${targetIssue.idReadable} with link ${link.name}")
                            }
                        }
                    }
                }
            }
        })
    }

    private fun relink(restoredIssue: XdIssue, linkedIssue: XdIssue, link: XdIssueLinkPrototype, direction: LinkDirection) {
        // With OUTWARD the restored issue is the link source. Otherwise, with INWARD, it becomes
        // the target.
        if (direction == LinkDirection.OUTWARD) {
            link.link(restoredIssue, linkedIssue)
        } else {
            link.link(linkedIssue, restoredIssue)
        }
    }

    /**
     * Supplies the logger used by the deferred job.
     */
    companion object : KLogging()
}
