// Stand-in for the host's accessor of the event merge settings.
package jetbrains.youtrack.eventSource

val eventMergeProvider: EventMergeProvider = EventMergeProvider()
