// Stand-in for the host's event markers.
package jetbrains.charisma.persistent

import jetbrains.youtrack.api.events.EventMarker

/** Marks changes applied silently, without notifications. */
val silentApplyEventMarker = EventMarker(1)
