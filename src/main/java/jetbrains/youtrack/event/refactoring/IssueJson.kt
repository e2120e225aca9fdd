/*
 * Holds an issue's idR with an optional, nullable list of field values.
 */
package jetbrains.youtrack.event.refactoring

internal data class IssueJson (
        val idR: String,
        val fields: List<IssueFieldValueJson>?
)
