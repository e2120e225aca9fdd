// Stand-in for the host's user group lookups.
package jetbrains.youtrack.api.service

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence

class UserGroupService {
    /** The user's group to show beside their name: the first by name (the stand-in has no per-project groups); null if none. */
    fun getMostRelatedGroup(project: XdProject?, user: XdUser): XdUserGroup? =
        user.groups.asSequence().minByOrNull { it.name }
}

val userGroupService = UserGroupService()
