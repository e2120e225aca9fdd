// Stand-in for the host's REST view of an issue folder (a project or a tag that issue lists are drawn from).
package jetbrains.charisma.persistent

import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd

open class IssueFolder : DatabaseEntity() {
    val xdEntity: XdEntity get() = entity.toXd()
}
