/*
 * Tells the issue event machinery how to treat issue attachments: which ones count as new, which
 * are skipped, which issue holds their events, and which links and properties stay out of change
 * tracking. Creation and update times are written onto the attachment itself, while the user
 * arguments are not stored.
 */
package jetbrains.youtrack.event.persistent.handler

import jetbrains.youtrack.event.persistent.AbstractIssueChangeHandler
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class AttachmentChangeHandler : AbstractIssueChangeHandler<XdIssueAttachment>() {
    override fun isNew(target: XdIssueAttachment): Boolean {
        // An attachment counts as new when just created, when its draft flag changed, or when its
        // issue is becoming reported; with no issue the last test is false.
        return target.isNew || target.hasChanges(XdIssueAttachment::draft) || target.issue?.becomesReported ?: false
    }

    override fun setCreationTime(target: XdIssueAttachment, createdBy: XdUser, created: Long) {
        // createdBy is not stored; the author is read from the attachment's own author link
        // instead.
        target.created = created
    }

    override fun setUpdatingTime(target: XdIssueAttachment, updatedBy: XdUser, updated: Long) {
        target.updated = updated
    }

    override fun isAlive(target: XdIssueAttachment): Boolean {
        return !target.removed
    }

    /**
     * The removed flag alone drives both this method and isAlive, so they always return opposite
     * values.
     */
    override fun isMarkedAsDeleted(target: XdIssueAttachment): Boolean {
        return target.removed
    }

    override fun isIgnored(target: XdIssueAttachment): Boolean {
        // Draft attachments and attachments on a draft issue are skipped; with no issue, only the
        // attachment's own draft flag decides.
        return target.draft || target.issue?.isDraft ?: false
    }

    override fun getEventContainer(target: XdIssueAttachment): XdEntity? {
        return target.issue
    }

    override val deletedPropertyName: String? = "removed"

    override fun lookUpForOriginalAuthor(target: XdIssueAttachment): XdUser? = target.author

    override val ignoredLinks: Set<String>
        get() = IGNORED_LINKS
    override val ignoredProps: Set<String>
        get() = IGNORED_PROPERTIES
    override val targetEntityType: String
        get() = XdIssueAttachment.entityType

    companion object {
        private val IGNORED_LINKS = setOf("author", "issue", "comment")
        private val IGNORED_PROPERTIES = setOf("created", "metaData", "charset", "size", "mimeType", "jiraId", "extension", "removed", "updated", "accessCode")
        /**
         * A content change is reported as a stub change rather than being listed as ignored.
         */
        private const val STUB_PROPERTY = "content"
    }

    /**
     * Only the exact name content matches; any other member name returns false.
     */
    override fun isStubChange(memberName: String) = STUB_PROPERTY == memberName
}
