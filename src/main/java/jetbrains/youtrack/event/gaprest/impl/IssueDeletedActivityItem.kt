/*
 * Models an issue deletion as an activity item, where target and container both wrap the same
 * containerEntity as an Issue; target is non-null here.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestInternal class IssueDeletedActivityItem(_event: Event? = null) : CreatedDeletedContainerActivityItem<Issue>(_event) {
    override val target: Issue
        get() = XodusDatabase.wrap(Issue::class.java, containerEntity)

    override val container: Issue
        get() = XodusDatabase.wrap(Issue::class.java, containerEntity)
}
