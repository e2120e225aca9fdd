// Stand-in for the host's notification view of one event: the host's notification code reads its properties.
package jetbrains.youtrack.api.events

interface EventNotificationAdapter
