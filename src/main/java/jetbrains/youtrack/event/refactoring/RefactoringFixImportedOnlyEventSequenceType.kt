/*
 * Defines a refactoring that re-examines issues whose event sequence type is ONLY_IMPORTED. In
 * each issue it compares the order of the imported events with the first real event. Issues whose
 * imported timestamps are out of order, or whose first real event is older than the last imported
 * one, become LAYERED. Issues with real events starting at or after the end of the imported ones
 * become SEQUENTIAL_IMPORTED_REAL. Issues without real events keep their type. Counts of each
 * outcome are logged at the end.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.main.ConfigurationParameter
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.getImportedEventsDirect
import jetbrains.youtrack.event.persistent.getRealEventsDirect
import jetbrains.youtrack.event.persistent.setImportType
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.refactoring.refactor
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class RefactoringFixImportedOnlyEventSequenceType : XdRefactoring() {

    companion object : KLogging() {
        /**
         * This configuration parameter is the only trigger; see shouldApply.
         */
        const val OPTION_KEY = "jetbrains.youtrack.event.refactoring.fixFalseImportedSequenceType"
    }

    override val name: String get() {
        return "Set correct event sequence type in issues falsely marked as imported only"
    }

    override fun apply() {

        var falselyMarkedAsImportedLayered = 0
        var falselyMarkedAsImportedSequential = 0
        var trulyMarkedAsImported = 0

        // Selects issues whose sequence-type link points at the ONLY_IMPORTED entity.
        val condition = LinkEqual(XdEventSequenceType.ISSUE_EVENT_SEQUENCE_TYPE_LINK_NAME, XdEventSequenceType.ONLY_IMPORTED.entity)

        // last timestamp of the events, or -1 if the timestamps are not in ascending order
        fun XdQuery<out XdAbstractEvent>.lastOrderedTimestamp(): Long {
            // The check starts from 0, so an empty query yields 0, and a negative first timestamp
            // already yields -1. Example: 5, 7, 7 gives 7, while 5, 7, 6 gives -1.
            var lastTimestamp = 0L
            for (timestamp in asSequence().map { it.timestamp }) {
                if (timestamp >= lastTimestamp) {
                    lastTimestamp = timestamp
                } else {
                    return -1L
                }
            }
            return lastTimestamp
        }

        // Each issue is changed inside its own refactor block, and the counters are shared across
        // all batches.
        processInBatches(XdIssue.query(condition), "Checked %d issues marked as issue with only imported events") { issue ->
            refactor(issue) {
                val firstReEvent = issue.getRealEventsDirect().firstOrNull()
                val lastImTimestamp = issue.getImportedEventsDirect().lastOrderedTimestamp()

                // Imported events that are out of order mean the two kinds of event are
                // interleaved, so the issue is treated as layered.
                if (lastImTimestamp < 0L) {
                    issue.setImportType(XdEventSequenceType.LAYERED)
                    falselyMarkedAsImportedLayered++
                } else {
                    // No real events at all confirms the ONLY_IMPORTED type, and the issue is left
                    // unchanged.
                    if (firstReEvent == null) {
                        trulyMarkedAsImported++
                    } else {
                        // A real event before the end of the imported events means they overlap.
                        // Example: imported events end at 100 and the first real event is at 90,
                        // so the issue becomes LAYERED; a first real event at 100 or later gives
                        // the sequential type.
                        if (firstReEvent.timestamp < lastImTimestamp) {
                            issue.setImportType(XdEventSequenceType.LAYERED)
                            falselyMarkedAsImportedLayered++
                        } else {
                            issue.setImportType(XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL)
                            falselyMarkedAsImportedSequential++
                        }
                    }
                }
            }
        }

        logger.info("Corrected sequence type in $falselyMarkedAsImportedLayered issues: imported only -> layered")
        logger.info("Corrected sequence type in $falselyMarkedAsImportedSequential issues: imported only -> im-re sequential")
        logger.info("Preserved sequence type in $trulyMarkedAsImported issues")
    }

    override fun shouldApply(): Boolean {
        // Runs only when the option equals the string "true". super.shouldApply() is not consulted
        // here.
        return "true" == ConfigurationParameter.getParameter(OPTION_KEY)
    }
}
