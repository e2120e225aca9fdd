/*
 * Exposes the IssueAddEventSource bean to code that Spring does not wire.
 */
package jetbrains.youtrack.event.source

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueAddEventSource: IssueAddEventSource
    get() = ServiceLocator.getBean("issueAddEventSource") as IssueAddEventSource
