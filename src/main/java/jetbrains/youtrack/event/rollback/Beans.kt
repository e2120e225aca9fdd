/*
 * Looks up and casts the rollback service bean by name on every access.
 */
package jetbrains.youtrack.event.rollback

import jetbrains.springframework.configuration.runtime.ServiceLocator

val eventRollbackService: EventRollbackService
    get() {
        return ServiceLocator.getBean("eventRollbackService") as EventRollbackService
    }
