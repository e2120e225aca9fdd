/*
 * Lambda that returns true, the required default for activities.
 */
package jetbrains.youtrack.event.restdoc

internal val ActivitiesRequiredDefault: Function0<Boolean> = {
  true
}
