/*
 * A lambda that takes no arguments and always returns true for the issue-resolved removed field.
 */
package jetbrains.youtrack.event.restdoc

internal val IssueResolvedRemovedEnabled: () -> Boolean = { true }
