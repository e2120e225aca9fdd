/*
 * REST endpoint that subscribes to or unsubscribes from issue-list live updates. A POST with
 * subscribe false and a ticket removes that ticket's subscription. A POST with subscribe true
 * creates a new ticket on the event-source bus. The bus later calls the ticket's callback with an
 * output channel, and the callback builds the search and registers an IssueListSubscriptionImpl in
 * the listener container. The response echoes the subscribe flag and the ticket id in effect.
 */
package jetbrains.youtrack.event.issue.liveupdate

import javax.ws.rs.POST
import javax.ws.rs.Path

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.event.liveupdate.toIdMap
import jetbrains.youtrack.eventSource.eventSourceBus
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.exception.require

import org.springframework.stereotype.Component

@Path("issueListSubscription")
@Component
class IssueListSubscriptionResource : Resource<Entity> {

    @POST
    fun updateSubscription(value: IssueListSubscriptionBean): IssueListSubscriptionBean {
        // The request is only processed when the subscribe field is present.
        require(value, IssueListSubscriptionBean::subscribe)
        var ticketId = if (value.provides(IssueListSubscriptionBean::ticket)) value.ticket else ""

        with(getIssueListListenerContainer()) {
            // An unknown ticket is ignored through the safe call, so unsubscribing twice does
            // nothing.
            if (ticketId.isNotEmpty() && !value.subscribe) {
                findSubscription(ticketId)?.let(::unsubscribe)
            }
            if (value.subscribe) {
                // Subscribing replaces ticketId with the newly created ticket, so a ticket sent
                // with the request is not reused.
                ticketId = eventSourceBus.createTicket { output, _ ->
                    val (issues, projects) = value.issues.toIdMap()
                    val folder: IssueFolder? = if (value.provides(IssueListSubscriptionBean::context)) {
                        value.context?.findSecured()
                    } else null
                    val context = contextFactory.createSearchContext(loggedInUser)
                    val query = if (value.provides(IssueListSubscriptionBean::query)) value.query ?: "" else ""
                    // The folder, if any, becomes the search scope, and a missing or null query
                    // becomes an empty string. With no context and no query, the empty scope list
                    // and "" are parsed.
                    val parseResult = issueSearchParser.parse(listOfNotNull(folder?.xdEntity), query, context)
                    val onlyFieldsVisibleOnList = if (value.provides(IssueListSubscriptionBean::onlyFieldsVisibleOnList))
                        value.onlyFieldsVisibleOnList else
                        false
                    val subscription = IssueListSubscriptionImpl(
                        output,
                        issues,
                        projects,
                        parseResult,
                        onlyFieldsVisibleOnList,
                        ::unsubscribe
                    )
                    subscribe(subscription)
                }
            }
        }

        // For example, {subscribe=false, ticket="t1"} returns ticket "t1", and {subscribe=true}
        // returns the new ticket.
        return IssueListSubscriptionBean(
                subscribe = value.subscribe,
                ticket = ticketId
        )
    }
}
