/*
 * An internal activity for a restored issue, where target and container both wrap the same
 * container entity as an Issue on each read, so they always name one issue.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestInternal
open class IssueRestoredActivityItem(_event: Event? = null) : CreatedDeletedContainerActivityItem<Issue>(_event) {

    override val target: Issue get() = XodusDatabase.wrap(Issue::class.java, containerEntity)

    override val container: Issue get() = XodusDatabase.wrap(Issue::class.java, containerEntity)
}
