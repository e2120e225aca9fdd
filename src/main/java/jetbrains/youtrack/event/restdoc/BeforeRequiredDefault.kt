/*
 * Lambda that returns true, the required default for before.
 */
package jetbrains.youtrack.event.restdoc

internal val BeforeRequiredDefault: Function0<Boolean> = {
  true
}
