// Stand-in for the host's marker of start-up hooks that run before the issue clean-up.
package jetbrains.youtrack.persistent.cleanup.issue

interface BeforeDeleteIssueAppLifecycleListener
