/*
 * Ties a provider to one event marker and lets it build an activity origin, or null, for events
 * carrying that marker's id.
 */
package jetbrains.youtrack.event.origin

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.event.gaprest.impl.ActivityOrigin

interface EventOriginProvider {
  val marker: EventMarker

  fun match(e: Event) = e.marker == marker.id

  fun createActivityOrigin(e: Event): ActivityOrigin?
}
