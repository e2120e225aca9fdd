/*
 * A lambda that takes no arguments and always returns true for the issue-resolved added field.
 */
package jetbrains.youtrack.event.restdoc

internal val IssueResolvedAddedEnabled: () -> Boolean = { true }
