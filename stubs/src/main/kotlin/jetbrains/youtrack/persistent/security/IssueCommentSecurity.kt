// Stand-in for the host's comment security: who may read other users' comments in a project.
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.security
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

    /** Whether the current user reads the comment. */
    fun isAccessible(comment: XdIssueComment): Boolean = security.isAccessible(comment)
}

val issueCommentSecurity = IssueCommentSecurity()
