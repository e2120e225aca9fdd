/*
 * Lambda that returns true, the allowed default for before.
 */
package jetbrains.youtrack.event.restdoc

internal val BeforeAllowedDefault: Function0<Boolean> = {
  true
}
