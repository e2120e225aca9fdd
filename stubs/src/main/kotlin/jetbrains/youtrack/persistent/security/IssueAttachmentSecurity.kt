// Stand-in for the host's attachment security: an attachment is read as its issue is.
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.persistent.XdIssueAttachment

class IssueAttachmentSecurity {
    /** A draft attachment is open to its author only; others to whoever reads the issue. */
    fun isAccessible(attachment: XdIssueAttachment): Boolean {
        val user = getLoggedInUserOrNull() ?: return false
        if (attachment.draft) return attachment.author == user
        return attachment.issue?.let { issueSecurity.isAccessible(it, Operation.READ, user) } ?: true
    }
}

val issueAttachmentSecurity = IssueAttachmentSecurity()
