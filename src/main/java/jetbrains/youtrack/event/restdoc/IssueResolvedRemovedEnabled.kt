package jetbrains.youtrack.event.restdoc

/**
 * Always true; no condition is checked.
 */
private val IssueResolvedRemovedEnabled: () -> Boolean = { true }
