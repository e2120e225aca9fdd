/*
 * Holds a list of issue JSON records together with a numeric timestamp.
 */
package jetbrains.youtrack.event.refactoring.reusable

internal data class IssueListJson(val issues:List<IssueJson>, val timestamp:Long)
