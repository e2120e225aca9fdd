/*
 * Top-level accessor that fetches the voters category bean from the ServiceLocator on each read,
 * cast to EventCategory.
 */
@file:JvmName("VotersCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val votersCategory: EventCategory
    get() = ServiceLocator.getBean("votersCategory") as EventCategory
