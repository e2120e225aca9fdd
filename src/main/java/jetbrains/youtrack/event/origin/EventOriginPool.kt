/*
 * Picks the first registered origin provider that matches an event, and wraps the proxy source
 * event found for an activity id in a ManualOrigin.
 */
package jetbrains.youtrack.event.origin

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.impl.ManualOrigin
import jetbrains.youtrack.event.source.SourceEvent
import jetbrains.youtrack.event.source.getEventMergeSource
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class EventOriginPool {

  /**
   * Injection is optional, so with no providers the list stays empty and findOriginProvider
   * returns null; when several providers match, list order decides which wins.
   */
  @Autowired(required = false)
  internal var originProviders: List<EventOriginProvider> = emptyList()

  fun findOriginProvider(event: Event): EventOriginProvider? = originProviders.firstOrNull { it.match(event) }

  fun createManualOrigin(activityId: String): ManualOrigin? = toEvent(activityId)?.let { ManualOrigin(it) }

  fun toEvent(activityId: String): SourceEvent? = getEventMergeSource().findProxyEvent(activityId, false)

}
