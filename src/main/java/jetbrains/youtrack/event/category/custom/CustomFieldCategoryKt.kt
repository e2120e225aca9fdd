/*
 * Fetches the bean named customFieldCategory from the service locator and casts it to an event
 * category.
 */
package jetbrains.youtrack.event.category.custom

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getCustomFieldCategory(): EventCategory {
    return ServiceLocator.getBean("customFieldCategory") as EventCategory
}
