/*
 * Lambda that returns true, the required default for after.
 */
package jetbrains.youtrack.event.restdoc

internal val AfterRequiredDefault: Function0<Boolean> = {
  true
}
