package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1

/**
 * An event whose container is an issue; the issue is the event's "target_Issue" link.
 */
abstract class XdIssueEvent(entity: Entity) : XdAbstractEvent(entity) {
    companion object : XdNaturalEntityType<XdIssueEvent>("IssueEvent", TransientStoreContainer)

    var issue by xdLink1(XdIssue, dbPropertyName = linkToTarget(XdIssue))

    override val container: XdEntity get() = issue

    override val containerLink: String get() = linkToTarget(XdIssue)
}
