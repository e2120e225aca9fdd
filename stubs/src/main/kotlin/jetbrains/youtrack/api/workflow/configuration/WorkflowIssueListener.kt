// Stand-in for the host's switch that stops workflow rules from reacting to changes of the current thread.
package jetbrains.youtrack.api.workflow.configuration

import jetbrains.youtrack.api.application.ThreadLocalFlag

/** While on, workflow rules do not react to issue changes made by this thread. */
val workflowIssueListenerDisabled = ThreadLocalFlag()
