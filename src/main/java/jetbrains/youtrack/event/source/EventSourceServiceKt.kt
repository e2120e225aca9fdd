/*
 * Exposes the bean named eventSourceService as a top-level property, looked up again on each
 * access.
 */
@file:JvmName("EventSourceServiceKt")

package jetbrains.youtrack.event.source

import jetbrains.springframework.configuration.runtime.ServiceLocator

val eventSourceService: EventSourceService
    get() = ServiceLocator.getBean("eventSourceService") as EventSourceService
