/*
 * Describes a subscription that also handles pings, tests issues through matchesIssue, and holds
 * snapshot issue ids with boolean flags, a project set and a description.
 */
package jetbrains.youtrack.event.liveupdate

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.event.persistent.PingHandler

interface IssuesListSubscription : Subscription, PingHandler {
    val snapshotIssues: MutableMap<EntityId, Boolean>
    val projects: Set<Entity>
    val description: String

    val onlyFieldsVisibleOnList: Boolean

    fun matchesIssue(issue: TransientEntity): Boolean
}
