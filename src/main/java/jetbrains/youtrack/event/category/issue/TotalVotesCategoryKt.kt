/*
 * Top-level accessor that fetches the total-votes category bean from the ServiceLocator on every
 * read.
 */
@file:JvmName("TotalVotesCategoryKt")

package jetbrains.youtrack.event.category.issue

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator

val totalVotesCategory: EventCategory
    get() = ServiceLocator.getBean("totalVotesCategory") as EventCategory
