// Stand-in for the host's stars: each user's star is a tag of theirs with the star name.
package jetbrains.charisma.persistent.issueFolders

import jetbrains.youtrack.persistent.XdIssueTag

class StarService {
    /** The name of every user's star tag. */
    val starName: String = "Star"

    fun isStar(tag: XdIssueTag): Boolean = tag.name == starName
}

val starService = StarService()
