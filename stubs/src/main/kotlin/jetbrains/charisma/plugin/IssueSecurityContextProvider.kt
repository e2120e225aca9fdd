// Stand-in for the host's provider of the security context of an issue.
package jetbrains.charisma.plugin

import jetbrains.charisma.context.SecurityContext
import jetbrains.youtrack.core.persistent.issue.XdIssue

class IssueSecurityContextProvider {
    fun getSecurityContext(issue: XdIssue): SecurityContext = SecurityContext(issue)
}

val issueSecurityContextProvider = IssueSecurityContextProvider()
