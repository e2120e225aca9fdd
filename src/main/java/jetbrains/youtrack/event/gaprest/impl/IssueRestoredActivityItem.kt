package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase

@RestInternal
open class IssueRestoredActivityItem(_event: Event? = null) : CreatedDeletedContainerActivityItem<Issue>(_event) {

    /**
     * Target and container are the same restored issue, both wrapped from containerEntity.
     */
    override fun getTarget(): Issue = XodusDatabase.wrap(Issue::class.java, containerEntity) as Issue

    override fun getContainer(): Issue = XodusDatabase.wrap(Issue::class.java, containerEntity) as Issue
}
