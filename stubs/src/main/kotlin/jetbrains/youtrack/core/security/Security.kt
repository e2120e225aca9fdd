// Stand-in for the host's security: the logged-in user of the thread and permissions answered from the stand-in's own data.
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import jetbrains.youtrack.persistent.security.issueSecurity
import jetbrains.youtrack.persistent.security.tagSecurity
import kotlinx.dnq.XdEntity

enum class Permission { ADMIN_UPDATE_APP, APPLY_COMMANDS_SILENTLY, UPDATE_PROJECT, VIEW_VOTERS }

class Security {
    /** Kinds of access to custom field values. */
    enum class CustomFieldsAccess { UNSORTED_READ }

    private val current = ThreadLocal<XdUser?>()

    /** The user on whose behalf this thread acts; null when nobody is logged in. */
    var user: XdUser?
        get() = current.get()
        set(value) = current.set(value)

    /** Admins have every permission; a project's leader has every permission in it. */
    fun hasPermission(user: XdUser, permission: Permission, project: XdProject? = null): Boolean =
        user.isAdmin || (project != null && project.leader == user && permission != Permission.ADMIN_UPDATE_APP)

    /** Whether the user (by default the logged-in one) may do the operation on the entity; nobody logged in may do nothing. */
    fun isAccessible(entity: XdEntity, operation: Operation = Operation.READ, user: XdUser? = getLoggedInUserOrNull()): Boolean = when {
        user == null -> false
        entity is XdIssue -> issueSecurity.isAccessible(entity, operation, user)
        entity is XdIssueComment -> issueSecurity.isAccessible(entity.issue, operation, user) &&
            (entity.author == user || issueCommentSecurity.canReadNotOwnComments(entity.issue.project, user))
        entity is XdIssueAttachment -> entity.issue?.let { issueSecurity.isAccessible(it, operation, user) } ?: true
        entity is XdIssueTag -> tagSecurity.canReadIgnoreUpdateUser(entity, user)
        else -> true
    }
}

val security = Security()

val loggedInUser: XdUser get() = security.user ?: throw IllegalStateException("No logged-in user")

fun getLoggedInUserOrNull(): XdUser? = security.user
