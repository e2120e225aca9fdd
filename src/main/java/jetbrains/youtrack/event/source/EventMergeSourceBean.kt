package jetbrains.youtrack.event.source

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The same bean as getEventMergeSource(), looked up by name on each access.
 */
val eventMergeSource: EventMergeSource
    get() = ServiceLocator.getBean("eventMergeSource") as EventMergeSource
