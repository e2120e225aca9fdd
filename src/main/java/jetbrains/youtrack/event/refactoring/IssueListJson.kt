/*
 * Holds a list of IssueJson items with a long timestamp.
 */
package jetbrains.youtrack.event.refactoring

internal data class IssueListJson(
        val issues: List<IssueJson>,
        val timestamp: Long)
