// Stand-in for the host's current user: the user the thread acts for.
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser

val currentUser: XdUser get() = loggedInUser
