/*
 * Reports a project move as removed and added issue keys: the first removed or added project link
 * is turned into the key the issue had, or has, in that project.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd

@RestPublic
open class ProjectActivityItem(event: Event? = null) : SingleValueActivityItem<IssueKey>(event) {
    override val removed: IssueKey?
        get() = event.removedLinks.firstOrNull()
            ?.findIssueKey()

    override val added: IssueKey?
        get() = event.addedLinks.firstOrNull()
            ?.findIssueKey()

    private fun Entity.findIssueKey(): IssueKey? {
        val issue = event.container.toXd() as XdIssue
        // For the issue's current project the key is built from that project and the issue's
        // current number; for an earlier project it comes from the first matching projectTrace
        // entry, or null if none matches.
        return if (this != issue.project.entity) {
            issue.projectTrace.asSequence()
                .firstOrNull { it.project.entity == this }
                ?.run { IssueKey(xdIssueKey = this) }
        } else {
            IssueKey(xdProject = toXd() as XdProject, currentNumberInProject = issue.numberInProject)
        }
    }

}
