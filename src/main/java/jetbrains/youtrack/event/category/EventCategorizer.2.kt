package jetbrains.youtrack.event.category

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Resolved from the Spring context on each read; a bean of another type fails the cast.
 */
val categorizer: EventCategorizer
    get() = ServiceLocator.getBean("eventCategorizer") as EventCategorizer
