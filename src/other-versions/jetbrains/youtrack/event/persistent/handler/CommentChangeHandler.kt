/*
 * Tells the issue event machinery how to treat issue comments: a comment is new when just created
 * or when its issue is becoming reported, skipped while its issue is a draft, and alive or deleted
 * according to isRemoved. Updates store both the time and the updating user, and only text edits
 * count as updating changes.
 */
package jetbrains.youtrack.event.persistent.handler

import jetbrains.youtrack.event.persistent.AbstractChangeHandler
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdUser
import org.springframework.stereotype.Component

@Component
class CommentChangeHandler : AbstractChangeHandler<XdIssueComment>() {
    override fun isNew(target: XdIssueComment): Boolean {
        // issue is read without a null check here and in isIgnored, although getIssue declares a
        // nullable result.
        return target.isNew || target.issue.becomesReported
    }

    override fun setCreationTime(target: XdIssueComment, createdBy: XdUser, created: Long) {
        target.created = created
    }

    override fun setUpdatingTime(target: XdIssueComment, updatedBy: XdUser, updated: Long) {
        target.updated = updated
        // Unlike creation, which stores only the time, an update also records who made it.
        target.updatedBy = updatedBy
    }

    /**
     * Only the text property counts; e.g. a change to created returns false.
     */
    override fun isUpdatingChange(memberName: String): Boolean {
        return TEXT_PROPERTY_NAME == memberName
    }

    override fun isAlive(target: XdIssueComment): Boolean {
        return !target.isRemoved
    }

    /**
     * isRemoved drives both this method and isAlive, so they always disagree.
     */
    override fun isDeleted(target: XdIssueComment): Boolean {
        return target.isRemoved
    }

    override fun isIgnored(target: XdIssueComment): Boolean {
        return target.issue.isDraft
    }

    override fun getIssue(target: XdIssueComment): XdIssue? {
        return target.issue
    }

    override val ignoredProps: Set<String>
        get() = IGNORED_PROPERTIES
    override val ignoredLinks: Set<String>
        get() = IGNORED_LINKS
    override val entityType: String
        get() = XdIssueComment.entityType

    override fun isFixedNewLinesProps(propertyName: String): Boolean {
        // Text is the only property given the new-line handling.
        return TEXT_PROPERTY_NAME == propertyName
    }

    companion object {
        private const val TEXT_PROPERTY_NAME = "text"
        private val IGNORED_PROPERTIES: Set<String> = setOf("created", "updated")
        /**
         * Author, updater, project, issue and mention links all stay out of change tracking.
         */
        private val IGNORED_LINKS: Set<String> = setOf("author", "updatedBy", "project", "issue", "mentionedIssues", "mentionedUsers")
    }
}
