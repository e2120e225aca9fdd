/*
 * Sets each issue's reporter to the author of the ADD event recorded for that issue, but only when
 * the configuration parameter is enabled. apply streams the events from getAddIssueEvents through
 * processInBatches in batches of 1000. For each event it compares the author with the reporter,
 * rewrites the reporter inside refactor when they differ, logs the change, and finally logs how
 * many issues changed.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.main.ConfigurationParameter
import jetbrains.exodus.query.And
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.NodeBase
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.eventIssueListenerWithChangeHandlers
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.refactoring.refactor

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery

import mu.KLogging

class RestoreIssueReporterFromEventRefactoring : XdRefactoring() {
    override val name: String
        get() = "Replace issue reporter by author of event about issue creation"

    /**
     * The refactoring runs only if the parameter is exactly the string "true"; any other value, or
     * no value, skips it.
     */
    override fun shouldApply(): Boolean = ConfigurationParameter.getParameter(OPTION_KEY) == "true"

    override fun apply() {
        var counter = 0
        processInBatches(
            getAddIssueEvents(),
            "RestoreReporter: compared event author and reporter in %d issues",
            1000
        ) {
            val issue = it.issue
            val author = it.author
            val reporter = issue.reporter
            // Issues whose reporter already matches the author are left alone and are not counted.
            if (reporter != author) {
                issue.refactor {
                    this.reporter = author
                }
                // reporter still holds the value read before refactor, so the log shows the old
                // and new names.
                logger.info { issue.idReadable + " reporter replacement: ${reporter.fullName} -> ${author.fullName}" }
                counter++
            }
        }
        logger.info { "RestoreReporter: replaced reporter in $counter issues" }
    }

    // ADD events whose links to every non-issue target are empty, i.e. events about issue creation
    private fun getAddIssueEvents(): XdQuery<XdIssueEvent> {
        // Combines one "link is null" condition per non-Issue change handler into a single AND;
        // reduce throws if no such handler exists.
        val issueTargetNode: NodeBase = eventIssueListenerWithChangeHandlers.changeHandlers
            .filter { it.targetEntityType != ISSUE_ENTITY_TYPE }
            .map { LinkEqual(XdAbstractEvent.linkToTarget(it.targetEntityType), null) }
            .reduce { node1: NodeBase, node2: NodeBase -> And(node1, node2) }

        val resultNode: NodeBase = And(LinkEqual("type", XdEventType.ADD.entity), issueTargetNode)
        return QueryOperations.query(
            null,
            XdIssueEvent.entityType,
            resultNode
        ).asQuery(XdIssueEvent)
    }

    companion object : KLogging() {
        const val OPTION_KEY = "jetbrains.youtrack.event.refactoring.restoreReporterFromEvent"
        const val ISSUE_ENTITY_TYPE = "Issue"
    }
}
