/*
 * Looks up the two live-update listener containers from the Spring context by bean name and casts
 * them; a bean of another class fails the cast.
 */
package jetbrains.youtrack.event.issue.liveupdate

import jetbrains.youtrack.event.liveupdate.IssuesListSubscription
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getIssueListenerContainer(): IssueListenerContainer = ServiceLocator.getBean("issueListenerContainer") as IssueListenerContainer

fun getIssueListListenerContainer(): IssueListListenerContainer<IssuesListSubscription> = ServiceLocator.getBean("issueListListenerContainer") as IssueListListenerContainer<IssuesListSubscription>
