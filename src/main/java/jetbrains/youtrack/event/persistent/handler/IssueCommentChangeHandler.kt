/*
 * Turns transaction changes on issue comments into issue events. In handle, a removed comment is
 * recorded directly from its snapshot. Every other change goes to the AbstractIssueChangeHandler
 * base, which this class tunes through overrides: which members to ignore or force, what counts as
 * new or updating, and how timestamps and the editor are written. Events are filed under the
 * comment's issue.
 */
package jetbrains.youtrack.event.persistent.handler

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.AbstractIssueChangeHandler
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.util.getDBName
import org.springframework.stereotype.Component

@Component
class IssueCommentChangeHandler : AbstractIssueChangeHandler<XdIssueComment>() {
    companion object {
        /**
         * created and updated are written by setCreationTime and setUpdatingTime themselves, so
         * they are listed here with reaction order.
         */
        private val IGNORED_PROPERTIES = setOf(
            "created",
            "updated",
            XdIssueComment::reactionOrder.getDBName()
        )

        private val IGNORED_LINKS = setOf(
            "author", "updatedBy", "project",
            "issue", "mentionedIssues", "mentionedArticles", "emailMessage", "removedAttachments",
            "embeddedAttachments", "markdownEmbeddings"
        )

        /**
         * mentionedUsers is listed for creation even though it is absent from IGNORED_LINKS.
         */
        private val FORCED_LINKS_ON_CREATION = listOf("mentionedUsers")

        private const val TEXT_PROPERTY_NAME = "text"
    }

    override fun lookUpForOriginalAuthor(target: XdIssueComment): XdUser = target.author

    /**
     * A comment on an issue that is just being reported counts as new, even if the comment itself
     * already existed.
     */
    override fun isNew(target: XdIssueComment): Boolean =
        target.isNew || target.issue.becomesReported

    override fun setCreationTime(target: XdIssueComment, createdBy: XdUser, created: Long) {
        target.created = created
    }

    /**
     * Only the updated time and updatedBy change; the author set at creation stays.
     */
    override fun setUpdatingTime(target: XdIssueComment, updatedBy: XdUser, updated: Long) {
        target.updated = updated
        target.updatedBy = updatedBy
    }

    /**
     * Only text edits are updating changes; every other member name yields false.
     */
    override fun isUpdatingChange(memberName: String): Boolean = TEXT_PROPERTY_NAME == memberName

    /**
     * Comments are always alive and never soft-deleted; removal is caught in handle instead.
     */
    override fun isAlive(target: XdIssueComment) = true

    override fun isMarkedAsDeleted(target: XdIssueComment) = false

    override val deletedPropertyName: String? = null

    /**
     * Comments on draft issues produce no events; isNew picks them up once the issue is
     * reported.
     */
    override fun isIgnored(target: XdIssueComment): Boolean = target.issue.isDraft

    /**
     * The event goes to the parent issue, not to the comment.
     */
    override fun getEventContainer(target: XdIssueComment) = target.issue as XdEntity

    override val ignoredProps: Set<String>
        get() = IGNORED_PROPERTIES

    override val ignoredLinks: Set<String>
        get() = IGNORED_LINKS

    override val forcedLinksOnCreation: List<String>
        get() = FORCED_LINKS_ON_CREATION

    override val targetEntityType: String
        get() = XdIssueComment.entityType

    override fun isFixedNewLinesProps(propertyName: String): Boolean = TEXT_PROPERTY_NAME == propertyName

    override fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?) {
        // A removed comment is read from its snapshot and recorded as a removal event
        if (change.changesTracker.isRemoved(change.getTransientEntity())) {
            // The snapshot keeps the comment's values from before the removal, so its issue,
            // creation time and author can still be read.
            val comment = change.snapshotEntity.toXd<XdIssueComment>()
            data.addRemovedEvent(RemovedEntityData(XdIssueComment, comment.entityId, comment.issue.entityId, comment.created, comment.author.entityId))
            return
        }

        super.handle(change, data, marker, eventOriginId)
    }
}
