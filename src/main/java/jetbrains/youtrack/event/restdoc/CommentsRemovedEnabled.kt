/*
 * A lambda that takes no arguments and always returns true.
 */
package jetbrains.youtrack.event.restdoc

internal val CommentsRemovedEnabled: () -> Boolean = { true }
