/*
 * Spring-registered issue-modification event source backed by stored real events, identified by
 * the type and id constants below.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.event.category.AddEntityCategoryMixin
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.XdEntityType
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class RealEventSource : IssueModifyEventSource<XdEntityType<out XdRealEvent>>() {

    /**
     * Not required: with no AddEntityCategoryMixin beans, the exclusion set stays empty.
     */
    @Autowired(required = false)
    override var addEntityCategories: Set<AddEntityCategoryMixin> = emptySet()

    /**
     * Ordinal 300 is above IssueImportedEventSource's 250.
     */
    override val ordinal get() = 300
    /**
     * Both the type and sourceId properties return the companion constants, so callers can refer
     * to this source without its bean.
     */
    override val type get() = TYPE
    override val sourceId get() = ID

    /**
     * Narrows the superclass's generic event type to the concrete XdRealEvent entity type that
     * queries run against.
     */
    override val xdEventType: XdEntityType<XdRealEvent>
        get() = XdRealEvent

    companion object {
        const val TYPE = "RealHistory"
        const val ID = "RH"
    }
}
