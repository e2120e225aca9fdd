/*
 * Holds a field's entity id, its name and its value names.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.youtrack.event.refactoring.reusable.EntityIdJson

internal data class IssueFieldValueJson(
    val id: EntityIdJson,
    val name: String,
    val valueNames: List<String>
)
