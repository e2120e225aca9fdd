/*
 * A lambda that takes no arguments and always returns true for the issue-created removed field.
 */
package jetbrains.youtrack.event.restdoc

internal val IssueCreatedRemovedEnabled: () -> Boolean = { true }
