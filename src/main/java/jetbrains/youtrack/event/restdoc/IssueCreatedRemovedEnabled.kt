package jetbrains.youtrack.event.restdoc

/**
 * Always true, matching the flags for added and target.
 */
private val IssueCreatedRemovedEnabled: () -> Boolean = { true }
