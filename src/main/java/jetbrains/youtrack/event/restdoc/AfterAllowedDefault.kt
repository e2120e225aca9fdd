/*
 * Lambda that returns true, the allowed default for after.
 */
package jetbrains.youtrack.event.restdoc

internal val AfterAllowedDefault: Function0<Boolean> = {
  true
}
