/*
 * Decides whether an issue belongs to a live-updated issue list by matching it against a parsed
 * search query. It also answers pings through a short-lived queue. The constructor bundles the
 * output channel, the snapshot of issue ids, the projects, the parse result, the list-fields flag
 * and the unsubscribe callback that the ping queue receives.
 */
package jetbrains.youtrack.event.issue.liveupdate

import java.util.concurrent.locks.ReentrantLock

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.liveupdate.IssuesListSubscription
import jetbrains.youtrack.event.liveupdate.SubscriptionsQueue
import jetbrains.youtrack.eventSource.EventOutputContainer

import kotlin.io.use

class IssueListSubscriptionImpl(
    override val output: EventOutputContainer,
    override val snapshotIssues: MutableMap<EntityId, Boolean>,
    override val projects: Set<Entity>,
    val parseResult: IssuesParseResult,
    override val onlyFieldsVisibleOnList: Boolean,
    val unsubscribe: (IssuesListSubscription) -> Unit
) : IssuesListSubscription {

    override val description = "Issue list subscription"

    override fun matchesIssue(issue: TransientEntity): Boolean {
        // The raw transient entity is wrapped as an XdIssue so the parsed query can evaluate it as
        // a document.
        return parseResult.matchesDocument(XdIssue(issue))
    }

    override fun handlePing() {
        // a short-lived queue only used to deliver the ping, closed right after
        SubscriptionsQueue(null, ReentrantLock(), unsubscribe).use {
            // The output's owner and this subscription's description are handed to the ping logic.
            it.doHandlePing(description, this, output.owner)
        }
    }
}
