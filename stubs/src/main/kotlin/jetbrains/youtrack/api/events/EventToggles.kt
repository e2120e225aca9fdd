// Stand-in for the host's switch that stops the recording of events for the current thread.
package jetbrains.youtrack.api.events

import jetbrains.youtrack.api.application.ThreadLocalFlag

/** While on, changes made by this thread are not recorded as events. */
val eventIssueListenerDisabled = ThreadLocalFlag()
