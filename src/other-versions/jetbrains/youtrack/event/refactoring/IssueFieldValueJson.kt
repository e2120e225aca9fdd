package jetbrains.youtrack.event.refactoring

/**
 * valueNames is a list, so a field may carry several values or none.
 */
internal data class IssueFieldValueJson(
    val id: EntityIdJson,
    val name: String,
    val valueNames: List<String>
)
