/*
 * Lambda that returns true, the allowed default for reverse.
 */
package jetbrains.youtrack.event.restdoc

internal val ReverseAllowedDefault: Function0<Boolean> = {
  true
}
