package jetbrains.youtrack.event.restdoc

/**
 * Always true, with no input to vary on.
 */
private val IssueResolvedAddedEnabled: () -> Boolean = { true }
