package jetbrains.youtrack.event.source

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import kotlinx.dnq.XdEntityType

/**
 * General (per container) source of stored events whose container is an issue.
 */
abstract class IssueModifyEventSource<T : XdEntityType<out XdAbstractEvent>> : GeneralModifyEventSource<T>() {
    override val containerType: String
        get() = XdIssue.entityType
}
