/*
 * Tells the shared issue change handling how issues record events. An issue is its own event
 * container, drafts are skipped, and a reported draft counts as new. Deletion is a flag rather
 * than a removal. Creation and update stamps are written onto the issue, and bookkeeping
 * properties and links are left out of event tracking.
 */
package jetbrains.youtrack.event.persistent.handler

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.AbstractIssueChangeHandler
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import kotlinx.dnq.XdEntity
import org.springframework.stereotype.Component

@Component("issueChangeHandler")
class IssueChangeHandler : AbstractIssueChangeHandler<XdIssue>() {
    companion object {
        /**
         * These are the stamps written by setCreationTime and setUpdatingTime, and changes to them
         * are ignored.
         */
        private val IGNORED_PROPERTIES = setOf("created", "updated")

        private val IGNORED_LINKS = setOf("reporter", "updatedBy", "draftOwner", "comments", "attachments",
            XdEventSequenceType.ISSUE_EVENT_SEQUENCE_TYPE_LINK_NAME)
    }

    /**
     * An issue created on behalf of someone else is reported by that user.
     */
    override fun lookUpForOriginalAuthor(target: XdIssue): XdUser? = target.reporter

    /**
     * A draft becomes new when it is reported.
     */
    override fun isNew(target: XdIssue): Boolean = target.isNew || target.becomesReported

    override fun setCreationTime(target: XdIssue, createdBy: XdUser, created: Long) {
        target.created = created
    }

    override fun setUpdatingTime(target: XdIssue, updatedBy: XdUser, updated: Long) {
        // updatedBy is written together with updated, so both name the same change.
        target.updated = updated
        target.updatedBy = updatedBy
    }

    /**
     * isAlive and isMarkedAsDeleted read the same flag, so a deleted issue is never alive.
     */
    override fun isAlive(target: XdIssue) = !target.deleted

    override fun isMarkedAsDeleted(target: XdIssue) = target.deleted

    override val deletedPropertyName: String? = "deleted"

    /**
     * Drafts produce no events.
     */
    override fun isIgnored(target: XdIssue): Boolean = target.isDraft

    /**
     * An issue holds its own events.
     */
    override fun getEventContainer(target: XdIssue) = target as XdEntity

    override val ignoredProps: Set<String>
        get() = IGNORED_PROPERTIES

    override val ignoredLinks: Set<String>
        get() = IGNORED_LINKS

    override val targetEntityType: String
        get() = XdIssue.entityType
}
