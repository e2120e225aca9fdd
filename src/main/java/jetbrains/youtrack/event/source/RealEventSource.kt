package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.event.category.AddEntityCategory
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.queryEvents
import kotlinx.dnq.query.XdQuery
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class RealEventSource : IssueModifyEventSource() {

    /**
     * Not required: with no AddEntityCategory beans, the default exclusion set stays empty.
     */
    @Autowired(required = false)
    private var addEntityCategories: Set<AddEntityCategory> = emptySet()

    override val defaultExcludedCategories: Set<AddEntityCategory>
        get() = addEntityCategories

    /**
     * Ordinal 300 is above ImportedEventSource's 250.
     */
    override fun getOrdinal() = 300
    override fun getType() = TYPE
    override fun getSourceId() = ID

    /**
     * Unlike the imported source, category matching is inherited without an extra check.
     */
    override fun getXdEvents(selector: EventSelector, reverse: Boolean): XdQuery<XdAbstractEvent> {
        return XdRealEvent.queryEvents(selector, reverse)
    }

    companion object {
        const val TYPE = "RealHistory"
        const val ID = "RH"
    }
}
