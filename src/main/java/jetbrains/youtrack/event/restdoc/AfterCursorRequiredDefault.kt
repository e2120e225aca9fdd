/*
 * Lambda that returns true, the required default for afterCursor.
 */
package jetbrains.youtrack.event.restdoc

internal val AfterCursorRequiredDefault: Function0<Boolean> = {
  true
}
