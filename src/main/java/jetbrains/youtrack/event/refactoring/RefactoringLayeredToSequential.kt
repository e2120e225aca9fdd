/*
 * Repairs issues that have imported events but carry the LAYERED event sequence type, switching
 * them to SEQUENTIAL_IMPORTED_REAL when their first real event comes after their newest imported
 * event. It runs only when a configuration parameter is "true". It selects the candidate issues
 * with one query, then visits them in batches of 100, with each change wrapped in refactor. The
 * event issue listener ignores the current thread for the whole pass, and two counters feed the
 * closing log line.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.main.ConfigurationParameter
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.eventIssueListenerWithChangeHandlers as eventIssueListener
import jetbrains.youtrack.event.persistent.getImportedEventsDirect
import jetbrains.youtrack.event.persistent.getRealEventsDirect
import jetbrains.youtrack.event.persistent.importType
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.refactoring.refactor
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringLayeredToSequential : XdRefactoring() {

    companion object : KLogging() {
        private const val OPTION_KEY = "jetbrains.youtrack.event.RefactoringFixIncorrectlyLayeredEvents"
        // Name of the link from an event to its target issue
        private val ISSUE_TARGET_LINK_NAME = XdAbstractEvent.linkToTarget(XdIssue)
    }

    override val name = "Set correct event sequence type in issues falsely marked as layered"

    override fun shouldApply() = "true" == ConfigurationParameter.getParameter(OPTION_KEY)

    override fun apply() {
        super.apply()

        // Find issues with imported events:
        val xdIssuesWithImportedEvents = XdImportedEvent.all().mapDistinct(ISSUE_TARGET_LINK_NAME, XdIssue)
        // Query condition matching issues whose sequence-type link points at the LAYERED entity.
        val node = LinkEqual(XdEventSequenceType.ISSUE_EVENT_SEQUENCE_TYPE_LINK_NAME, XdEventSequenceType.LAYERED.entity)
        // Intersecting with the issues that own imported events leaves only layered issues with
        // imports; the list is built once so its size can be logged before processing.
        val xdIssuesWithLayeredEvents =
                xdIssuesWithImportedEvents.intersect(XdIssue.query(node)).toList()
        logger.info { "Found ${xdIssuesWithLayeredEvents.size} issues with layered imported events" }

        // Counts issues with no real events at all; they are left untouched.
        var incorrectlyMarkedAsLayeredImported = 0
        // Counts issues actually switched to the sequential type.
        var incorrectlyMarkedAsLayeredSequential = 0
        val sequentialType = XdEventSequenceType.SEQUENTIAL_IMPORTED_REAL
        // The event issue listener is suspended for this thread while issues are changed
        try {
            // Registered inside the try, so the finally block unregisters the thread even if a
            // batch throws.
            eventIssueListener.addIgnoreThread()
            xdIssuesWithLayeredEvents.processInBatches("Checked %d issues with imported events", 100) { xdIssue: XdIssue ->
                xdIssue.refactor {
                    val firstRealEvent = xdIssue.getRealEventsDirect().firstOrNull()
                    // The newest imported event, which need not be the last one stored.
                    val lastImportedEvent = xdIssue.getImportedEventsDirect().asSequence().maxByOrNull { it.timestamp }
                    // Without a real event there is nothing to compare against, so the issue keeps
                    // its layered type.
                    if (firstRealEvent == null) {
                        incorrectlyMarkedAsLayeredImported++
                    } else {
                        // The real event must be strictly later: with the newest import at 1000, a
                        // first real event at 1500 switches the issue, while one at 1000 leaves it
                        // layered.
                        if (lastImportedEvent != null &&
                                firstRealEvent.timestamp > lastImportedEvent.timestamp) {
                            incorrectlyMarkedAsLayeredSequential++
                            xdIssue.importType = sequentialType
                        }
                    }
                }
            }
        } finally {
            eventIssueListener.removeIgnoreThread()
        }

        logger.info { "Fixed $incorrectlyMarkedAsLayeredSequential issues with events incorrectly marked as layered, $incorrectlyMarkedAsLayeredImported imported-only remain" }
    }
}
