package jetbrains.youtrack.event.restdoc

/**
 * Always true, with no input the result could depend on.
 */
private val IssueCreatedAddedEnabled: () -> Boolean = { true }
