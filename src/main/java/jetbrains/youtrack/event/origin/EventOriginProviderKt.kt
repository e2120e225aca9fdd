/*
 * Adds the provider's marker around an action and removes it even when the action throws.
 */
@file:JvmName("EventOriginProviderKt")

package jetbrains.youtrack.event.origin

inline fun <R> EventOriginProvider.applyTo(action: () -> R): R {
  marker.add()
  try {
    return action()
  } finally {
    marker.remove()
  }
}
