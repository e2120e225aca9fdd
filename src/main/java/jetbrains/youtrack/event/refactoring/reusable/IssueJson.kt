/*
 * Data holders for an issue identifier and its fields with value names.
 */
package jetbrains.youtrack.event.refactoring.reusable

internal data class IssueFieldValueJson(val id: EntityIdJson, val name: String, val valueNames: List<String>)

internal data class IssueJson(val idR: String, val fields: List<IssueFieldValueJson>?)
