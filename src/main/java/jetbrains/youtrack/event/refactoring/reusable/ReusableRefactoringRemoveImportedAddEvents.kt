/*
 * Walks the imported events matched by importedAddEventFilter in batches of 1000, logging progress
 * with the message. For each event, it runs removeImportedAddEventsRefactor on the event's issue
 * and then deletes the event. A failure on one event is logged and the walk goes on. doApply
 * returns true only when at least one event was handled without error.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import jetbrains.youtrack.refactoring.refactor
import kotlinx.dnq.query.filter
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class ReusableRefactoringRemoveImportedAddEvents : ReusableEventRefactoring() {
    override val optionKey = "jetbrains.youtrack.event.removeImportedAddEvents"

    init {
        ordinal = 20
    }

    companion object : KLogging()

    override fun doApply(): Boolean {
        /**
         * Stays true until an event completes, so a run where every event throws still returns
         * false.
         */
        var empty = true

        val message = "Imported ADD events clearance: processed %d imported ADD-events"
        XdImportedEvent.filter(importedAddEventFilter)
                .processInBatchesReducingSequence(message, 1000) { event ->
                    try {
                        val issue = event.issue
                        issue.refactor { issue.removeImportedAddEventsRefactor() }
                        // Runs only after the issue refactor returns, so an event whose refactor
                        // throws is kept.
                        event.delete()
                        empty = false
                    } catch (t: Throwable) {
                        logger.warn { "Failed to remove imported ADD event $event: ${t.message}" }
                    }
                }


        if (empty) {
            logger.info { "No imported ADD events found" }
            return false
        }

        return true
    }
}
