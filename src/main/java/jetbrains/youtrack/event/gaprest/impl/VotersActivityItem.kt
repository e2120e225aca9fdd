package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic

/**
 * Users added to or removed from the voters of an issue.
 */
@RestPublic
open class VotersActivityItem(event: Event? = null) : MultiUserActivityItem(event)
