/*
 * Builds the issue-query side of activity requests: it reads request parameters and turns them
 * into an event selector and a post-filter over event sequences. The issue query is applied in one
 * of two places. With the effective flag on (the default), createIssueIterable parses the query
 * and extractEventSelector passes the matching issues to the EventSelector. With it off,
 * createIssueQueryFilters parses the query and matches each event's container issue afterwards. In
 * both paths, events whose container has deleted set to true are dropped.
 */
package jetbrains.youtrack.event.gaprest.impl

import javax.ws.rs.BadRequestException
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.filters.gapRequest
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd

interface ActivityIssueQueryFilterable : ActivityParamExtractable {

    /**
     * Any parse error rejects the request with 400 instead of running a partial query.
     */
    private fun parseQuery(issueQuery: String, ctx: ISearchContext): IssuesParseResult {
        val parseResult = issueSearchParser.parse(null, issueQuery, ctx)
        if (parseResult.parseErrors.isNotEmpty()) {
            throw BadRequestException("Could not parse query [$issueQuery]")
        }
        return parseResult
    }

    /**
     * The deleted check uses != true, so a missing (null) property counts as not deleted.
     */
    private fun <T: Event> Sequence<T>.filterNonDeletedByParseResult(parseResult: IssuesParseResult): Sequence<T> = this.filter {
        val issue = it.container
        parseResult.matchesDocument(issue.toXd()) && issue.getProperty("deleted") != true
    }

    private fun <T: Event> Sequence<T>.filterNonDeleted(): Sequence<T> = this.filter {
        it.container.getProperty("deleted") != true
    }

    /**
     * Returns the post-filter to run on selected events. With no issueQuery it only drops deleted
     * issues. A container plus a query is rejected with 400.
     */
    fun createIssueQueryFilters(container: Entity? = null): (Sequence<Event>) -> Sequence<Event> {
        val defaultPostFilter: (Sequence<Event>) -> Sequence<Event> = { events -> events.filterNonDeleted() }

        val issueQuery = extractIssueQueryParam() ?: return defaultPostFilter
        if (container != null) {
            throw BadRequestException("Cannot filter events in container ${container.toIdString()} by: $ACTIVITY_ISSUE_QUERY_PARAM = \"$issueQuery\"")
        }

        val isEffective = extractEffectiveParam()
        if (isEffective) {
            // The issue query is already applied by the event selector
            return defaultPostFilter
        }

        // The query is parsed once here, under the logged-in user's search context, so syntax
        // errors fail the request before any events are read. The returned lambda reuses that
        // parse result.
        return run {
            contextFactory.createSearchContext(loggedInUser)
        }.let { ctx ->
            val parseResult = parseQuery(issueQuery, ctx)
            ({ events ->
                events.filterNonDeletedByParseResult(parseResult)
            })
        }
    }

    /**
     * Returns null unless there is no container, a query is present and effective is on. This is
     * the case createIssueQueryFilters treats as already filtered.
     */
    private fun createIssueIterable(issueQuery: String?, container: Entity? = null): XdQuery<XdIssue>? {
        if (container != null) {
            return null
        }

        if (issueQuery == null) {
            return null
        }

        val isEffective = extractEffectiveParam()
        if (!isEffective) {
            // Non-effective requests are filtered by the issue query afterwards
            return null
        }

        val parseResult = parseQuery(issueQuery, contextFactory.createSearchContext(loggedInUser))
        return parseResult.documents
    }

    fun extractIssueQueryParam(): String? {
        val request = gapRequest
        return request?.getParameter(ACTIVITY_ISSUE_QUERY_PARAM)
    }

    /**
     * A missing request or parameter means true. toBoolean gives true only for "true", ignoring
     * case, so "yes" or "1" means false.
     */
    fun extractEffectiveParam(): Boolean {
        val request = gapRequest
        return request?.getParameter(ACTIVITY_EFFECTIVE_PARAM)?.toBoolean() ?: true
    }

    fun extractImportedParam(): Boolean {
        val request = gapRequest
        return request?.getParameter(ACTIVITY_IMPORTED_PARAM)?.toBoolean() ?: true
    }

    override fun extractEventSelector(container: Entity?, target: Entity?): EventSelector {
        val issueQuery = extractIssueQueryParam()
        // Without interval parameters, both bounds are null.
        val (start, end) = extractIntervalParams(gapRequest) ?: (null to null)
        val issueIterable = createIssueIterable(issueQuery, container)
        // Null when createIssueIterable declined, so the selector is not limited to specific
        // issues.
        val issueIds = issueIterable?.entityIterable

        return EventSelector(
                container,
                target,
                issueIds,
                extractAuthorParam(),
                extractRequestedCategories(),
                start,
                end,
                extractImportedParam(),
                extractMemberNameParam(),
                null
        )
    }

    companion object {
        const val ACTIVITY_ISSUE_QUERY_PARAM = "issueQuery"
        /**
         * true means that it's desired to return activity items only from actually existing issues. In other words, activity items of deleted issues are filtered away.
         */
        const val ACTIVITY_EFFECTIVE_PARAM = "effective"
        const val ACTIVITY_IMPORTED_PARAM = "imported"
    }
}
