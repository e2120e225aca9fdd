// Stand-in for the host's hook that the user-merge service calls.
package jetbrains.youtrack.api.user

import jetbrains.youtrack.core.persistent.user.XdUser

interface UserMergeHandler {
    val priority: Int
    fun userMerged(from: XdUser, into: XdUser)
    fun userDeleted(deleted: XdUser, successor: XdUser)
}
