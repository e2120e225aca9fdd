// Stand-in for the host's comment security: who may read other users' comments in a project.
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty

class IssueCommentSecurity {
    /**
     * Admins and the project's leader may; otherwise, when the project names comment readers, only
     * they may, and when it names none, everyone may.
     */
    fun canReadNotOwnComments(project: XdProject, user: XdUser): Boolean =
        user.isAdmin || project.leader == user || project.commentReaders.isEmpty || project.commentReaders.contains(user)

    /** The current user reads the comment when they read its issue and it is theirs or they may read others' comments. */
    fun isAccessible(comment: XdIssueComment): Boolean {
        val user = getLoggedInUserOrNull() ?: return false
        val issue = comment.issue
        return issueSecurity.isAccessible(issue, Operation.READ, user) &&
            (comment.author == user || canReadNotOwnComments(issue.project, user))
    }
}

val issueCommentSecurity = IssueCommentSecurity()
