/*
 * A lambda that takes no arguments and always returns true for the issue-created added field.
 */
package jetbrains.youtrack.event.restdoc

internal val IssueCreatedAddedEnabled: () -> Boolean = { true }
