// Stand-in for the host's parsed issue search: tells whether an issue matches the query.
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdSearchingNode
import kotlinx.dnq.query.filter

interface IssuesParseResult {
    fun matchesDocument(issue: XdIssue): Boolean

    /** Errors found in the query; empty when it parsed. */
    val parseErrors: List<String> get() = emptyList()

    /** The issues that match. */
    val documents: XdQuery<XdIssue> get() = XdIssue.filter { XdSearchingNode(matchesDocument(it)) }
}
