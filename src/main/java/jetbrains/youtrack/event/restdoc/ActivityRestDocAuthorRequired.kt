/*
 * Lambda that always returns true, marking the author member as required.
 */
package jetbrains.youtrack.event.restdoc

internal val ActivityRestDocAuthorRequired: () -> Boolean = { true }
