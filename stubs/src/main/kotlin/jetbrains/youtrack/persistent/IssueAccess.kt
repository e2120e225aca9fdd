// Stand-in for the host's access check of an issue by the logged-in user.
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.getLoggedInUserOrNull
import jetbrains.youtrack.persistent.security.issueSecurity

fun XdIssue.isAccessible(operation: Operation): Boolean = issueSecurity.isAccessible(this, operation, getLoggedInUserOrNull())
