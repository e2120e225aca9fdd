package jetbrains.youtrack.event.source

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import kotlinx.dnq.XdEntityType

/**
 * Effective source of stored events whose container is an issue.
 */
abstract class EffectiveIssueModifyEventSource<T : XdEntityType<out XdAbstractEvent>> : EffectiveModifyEventSource<T>() {
    override val containerType: String
        get() = XdIssue.entityType
}
