/*
 * Resets each non-draft issue's updated timestamp to the time of its latest event that counts as
 * an issue update. apply loads all issues without a draft owner and passes them to
 * restoreUpdatedFromHistory in batches, each inside refactor. That method scans the events from
 * getEventsReversed and uses affectsIssueFieldUpdated to skip events about comments, attachments,
 * work items, votes, voters and tags. When an issue has no usable event, it only logs.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.main.ConfigurationParameter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.refactoring.refactor
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import mu.KLogging

/**
 * Refactoring to restore property "updated" of issues from issue history
 * Issues with changed "updated" field without event should be analyzed manually.
 */
class RefactoringRestoreIssueFieldUpdated : XdRefactoring() {
    companion object : KLogging() {
        private const val OPTION_KEY = "jetbrains.youtrack.event.RefactoringRestoreIssueFieldUpdated"

        private val C_LINK: String = XdAbstractEvent.linkToTarget("IssueComment")
        private val A_LINK: String = XdAbstractEvent.linkToTarget("IssueAttachment")
        private val W_LINK: String = XdAbstractEvent.linkToTarget("IssueWorkItem")
        // Issue members whose changes don't affect the "updated" property
        private val IGNORED_ISSUE_MEMBER_NAMES: Set<String> = setOf("voters", "votes", "tags")
    }

    override val name = "Renew issue property updated according to the last event"

    override fun shouldApply() = "true" == ConfigurationParameter.getParameter(OPTION_KEY)

    override fun apply() {
        // Draft issues, those with a draftOwner, are excluded; the batch size is the
        // processInBatches default.
        XdIssue.filter { it.draftOwner eq null }.toList().processInBatches("Verified timestamp \"updated\" in %d issue") { xdIssue: XdIssue ->
            xdIssue.refactor {
                restoreUpdatedFromHistory(xdIssue)
            }
        }
    }

    private fun restoreUpdatedFromHistory(issue: XdIssue) {
        var issueWithoutHistory = true
        // The sequence is lazy, so the filter body runs only until the first matching event; its
        // side effect clears issueWithoutHistory as soon as any event is seen.
        val lastEventUpdatedIssue = issue.getEventsReversed().asSequence()
                .filter {
                    issueWithoutHistory = false
                    affectsIssueFieldUpdated(it)
                }
                .firstOrNull()

        val created = issue.created
        val updated = issue.updated

        when {
            // With no events at all, updated is left alone, and a warning is logged only when it
            // differs from created.
            issueWithoutHistory -> when {
                created != updated -> logger.warn { "Issue ${issue.idReadable} has no history, ${created.toWarnString(updated)}" }
            }
            lastEventUpdatedIssue == null -> when {
                created != updated -> logger.warn {
                    "Issue ${issue.idReadable} has no events affecting property \"updated\", ${created.toWarnString(updated)}"
                }
            }
            else -> {
                val ts = lastEventUpdatedIssue.timestamp
                if (ts != updated) {
                    // For example, with updated at 2000, an event at 1500 sets updated to 1500 and
                    // logs a debug note, while an event at 2500 sets 2500 without logging.
                    if (ts < updated) {
                        logger.debug {
                            "Issue ${issue.idReadable}, but issue was updated later " +
                                    "${created.toWarnString(updated)}, this information will be lost."
                        }
                    }
                    issue.updated = ts
                }
            }
        }
    }

    /**
     * The receiver is the created timestamp.
     */
    private fun Long.toWarnString(updated: Long) = "{created: $this, updated: $updated}"

    private fun affectsIssueFieldUpdated(event: XdAbstractEvent): Boolean {
        // An event without a member name always counts as an update.
        val memberName = event.memberName ?: return true
        // An event linked to a comment, attachment or work item, or about an ignored member, does
        // not count.
        with(event.entity.linkNames.toSet()) {
            return !contains(C_LINK) &&
                    !contains(A_LINK) &&
                    !contains(W_LINK) &&
                    !IGNORED_ISSUE_MEMBER_NAMES.contains(memberName)
        }
    }
}
