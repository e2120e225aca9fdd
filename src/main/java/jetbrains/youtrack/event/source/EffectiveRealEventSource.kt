package jetbrains.youtrack.event.source

import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

/**
 * Real history of all issues: the effective twin of RealEventSource, as
 * EffectiveIssueImportedEventSource is of IssueImportedEventSource. Selectors without a container
 * use effective sources only, and this one also yields the issue-created and comment-added events
 * from their stored records.
 */
@Component
class EffectiveRealEventSource : EffectiveIssueModifyEventSource<XdEntityType<out XdRealEvent>>() {

    override val ordinal get() = 10300
    override val type get() = TYPE
    override val sourceId get() = ID

    override val xdEventType: XdEntityType<XdRealEvent>
        get() = XdRealEvent

    companion object {
        const val TYPE = "EffectiveRealHistory"
        const val ID = "ERH"
    }
}
