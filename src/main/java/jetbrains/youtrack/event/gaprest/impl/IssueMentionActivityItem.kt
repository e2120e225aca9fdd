/*
 * A multi-user activity item that also exposes, for internal use, the event's target wrapped as an
 * Issue, built once on first read.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

open class IssueMentionActivityItem(_event: Event? = null) : MultiUserActivityItem(_event) {
    @RestInternal
    val issue : jetbrains.charisma.persistent.Issue by lazy {
        XodusDatabase.wrap(Issue::class.java, event.target)
    }
}
