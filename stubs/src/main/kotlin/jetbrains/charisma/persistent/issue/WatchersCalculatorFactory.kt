// Stand-in for the host's watchers count of an issue: its own watchers and those who watch only its duplicates.
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.IssueLinkTypeAux
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.toList

class WatchersCalculator(private val issue: XdIssue) {
    /** Users who watch the issue itself (its "watchers" link). */
    val watchers: XdQuery<XdUser> get() = issue.entity.getLinks(WATCHERS).asQuery(XdUser)

    /** Users who watch a duplicate of the issue (linked through the duplicate link type) but not the issue, with those duplicates. */
    val duplicatesWatchers: Map<XdUser, List<XdIssue>>
        get() {
            val own = watchers
            val result = LinkedHashMap<XdUser, MutableList<XdIssue>>()
            val duplicatedBy = IssueLinkTypeAux.duplicate?.getAssociationName(false) ?: return result
            for (duplicate in issue.entity.getLinks(duplicatedBy).asQuery(XdIssue).toList()) {
                for (user in duplicate.entity.getLinks(WATCHERS).asQuery(XdUser).toList()) {
                    if (!own.contains(user)) result.getOrPut(user) { mutableListOf() } += duplicate
                }
            }
            return result
        }

    /** Watchers are shown to those who may read the issue. */
    fun isAccessible(user: XdUser): Boolean = issueSecurity.isAccessible(issue, Operation.READ, user)

    companion object {
        const val WATCHERS = "watchers"
    }
}

object WatchersCalculatorFactory {
    fun create(issue: XdIssue): WatchersCalculator = WatchersCalculator(issue)
}
