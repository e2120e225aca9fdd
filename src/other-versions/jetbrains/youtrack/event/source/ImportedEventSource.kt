/*
 * Spring-registered event source for imported issue history. It queries XdImportedEvent records
 * and excludes add-entity categories by default. It takes part only when imported events can apply
 * to the selector.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.event.category.AddEntityCategory
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.queryEvents
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ImportedEventSource : IssueModifyEventSource() {

    /**
     * Optional injection: with no AddEntityCategory beans, the set stays empty and nothing is
     * excluded by default.
     */
    @Autowired(required = false)
    private var addEntityCategories: Set<AddEntityCategory> = emptySet()

    override val defaultExcludedCategories: Set<AddEntityCategory>
        get() = addEntityCategories

    /**
     * Ordinal 250 places this source below the real-history source's 300.
     */
    override fun getOrdinal() = 250
    override fun getType() = TYPE
    override fun getSourceId() = ID

    /**
     * Delegates to queryEvents on the imported-event type, passing the selector and the reverse
     * order flag through unchanged.
     */
    override fun getXdEvents(selector: EventSelector, reverse: Boolean): XdQuery<XdAbstractEvent> {
        return XdImportedEvent.queryEvents(selector, reverse)
    }

    /**
     * Both conditions must hold. The import check runs first, so the superclass category match is
     * skipped when no imported events apply.
     */
    override fun matchCategories(selector: EventSelector) =
        shouldTakeImportEvents(selector) && super.matchCategories(selector)

    // With an issue, checks its event sequence type; without one, whether any imported event exists
    private fun shouldTakeImportEvents(selector: EventSelector) =
        selector.issue?.let { it.toXd<XdIssue>().eventSequenceType != null } ?: (XdImportedEvent.all().firstOrNull() != null)

    companion object {
        const val TYPE = "ImportedHistory"
        // ID is private while TYPE is public, so code outside this class can refer only to the
        // type.
        private const val ID = "IH"
    }
}
