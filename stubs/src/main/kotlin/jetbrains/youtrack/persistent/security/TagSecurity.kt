// Stand-in for the host's tag security: a tag is read by its owner (tags are not shared here).
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

class TagSecurity {
    /** Admins and the tag's owner read it. */
    fun canReadIgnoreUpdateUser(tag: XdIssueTag, user: XdUser): Boolean = user.isAdmin || tag.owner == user
}

val tagSecurity = TagSecurity()
