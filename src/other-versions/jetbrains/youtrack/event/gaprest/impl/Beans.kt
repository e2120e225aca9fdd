/*
 * Looks up the multi-source event provider and the event categorizer by bean name from the service
 * locator; each cast fails if the bean has another type.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.event.category.EventCategorizer
import jetbrains.youtrack.event.source.MultiSourceEventProvider

fun getMultiSourceEventProvider(): MultiSourceEventProvider =
    ServiceLocator.getBean("multiSourceEventProvider") as MultiSourceEventProvider

fun getCategorizer(): EventCategorizer = ServiceLocator.getBean("eventCategorizer") as EventCategorizer
