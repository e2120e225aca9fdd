// Stand-in for the host's issue security: read access from the issue's visibility (owner, permitted groups and users) and drafts.
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.SecurityCompatible
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty

class IssueSecurity {
    /** A draft is open to its owner only; other issues as their visibility says. */
    fun isAccessible(issue: XdIssue, operation: Operation, user: XdUser?): Boolean {
        if (user == null) return false
        issue.draftOwner?.let { return it == user }
        return isReadAccessibleInProject(issue.asSecurityCompatible(), user, issue.project)
    }

    /** Whether the current user reads the issue. */
    fun isAccessible(issue: XdIssue): Boolean = isAccessible(issue, Operation.READ, jetbrains.youtrack.core.security.getLoggedInUserOrNull())

    /**
     * Admins, the project's leader and the owner see the issue. An issue with no permitted groups and
     * users is open to everyone; otherwise only to those users and the members of those groups.
     */
    fun isReadAccessibleInProject(issue: SecurityCompatible<XdUser>, user: XdUser, project: XdProject): Boolean {
        if (user.isAdmin || project.leader == user || issue.getPermittedOwner() == user) return true
        val groups = issue.getPermittedGroup()
        val users = issue.getPermittedUser()
        if (groups.isEmpty && users.isEmpty) return true
        return users.contains(user) || user.groups.asSequence().any { groups.contains(it) }
    }

    private fun XdIssue.asSecurityCompatible() = object : SecurityCompatible<XdUser> {
        override fun getPermittedOwner() = permittedOwner
        override fun getPermittedGroup() = permittedGroup
        override fun getPermittedUser() = permittedUser
    }
}

val issueSecurity = IssueSecurity()
