/*
 * Event source for imported issue history, backed by XdImportedEvent records and placed at ordinal
 * 250 among the sources. Its creation categories are injected when such beans exist and otherwise
 * stay empty. matchImported answers whether the selector can see any imported history.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.category.AddEntityCategoryMixin
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.query.firstOrNull
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueImportedEventSource : IssueModifyEventSource<XdEntityType<out XdImportedEvent>>() {
    companion object {
        const val TYPE = "ImportedHistory"
        private const val ID = "IH"
    }

    override val ordinal: Int
        get() = 250

    override val type: String
        get() = TYPE

    override val sourceId: String
        get() = ID

    /**
     * With required = false, startup still works when no AddEntityCategoryMixin beans are defined.
     */
    @field:Autowired(required = false) override var addEntityCategories: Set<AddEntityCategoryMixin> = emptySet()

    override val xdEventType: XdEntityType<XdImportedEvent>
        get() = XdImportedEvent

    override fun matchImported(selector: EventSelector): Boolean {
        val container = selector.container
        if (container == null) {
            // Without a container, any imported event counts
            return XdImportedEvent.all().firstOrNull() != null
        } else if (container.type == containerType) {
            // For an issue, the answer rests on whether its event sequence type is set; other
            // container types fall through to false.
            return container.toXd<XdIssue>().eventSequenceType != null
        }
        return false
    }
}
