// Stand-in for the host's contract of the bean that keeps issue-page live-update subscriptions.
package jetbrains.youtrack.api.events

interface IssueSubscriptionContainer
