package jetbrains.youtrack.event.gaprest.impl

import jetbrains.youtrack.api.events.EventMerge

/**
 * Turns one merge of events into its REST group.
 */
val activityGroupMapper: (EventMerge) -> ActivityItemGroup = { ActivityItemGroup(it) }
