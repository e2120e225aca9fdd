/*
 * Gives top-level accessors to event categories registered as named beans, each looked up through
 * the service locator by its bean name.
 */
package jetbrains.youtrack.event.category

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.issue.LinksCategory

/**
 * Every read queries the locator again rather than caching, and a bean of another type fails at
 * that read with a ClassCastException.
 */
val issueCreatedCategory get() = ServiceLocator.getBean("issueCreatedCategory") as EventCategory
val attachmentsCategory get() = ServiceLocator.getBean("attachmentsCategory") as EventCategory
val commentTextCategory get() = ServiceLocator.getBean("commentTextCategory") as EventCategory
val customFieldCategory get() = ServiceLocator.getBean("customFieldCategory") as EventCategory
/**
 * Cast to the concrete LinksCategory, so callers reach its own members and not only the
 * EventCategory ones.
 */
val linksCategory get() = ServiceLocator.getBean("linksCategory") as LinksCategory
val tagsCategory get() = ServiceLocator.getBean("tagsCategory") as EventCategory
val summaryCategory get() = ServiceLocator.getBean("summaryCategory") as EventCategory
val votersCategory get() = ServiceLocator.getBean("votersCategory") as EventCategory
val timeTrackingCategory get() = ServiceLocator.getBean("timeTrackingCategory") as EventCategory
val issueResolvedCategory get() = ServiceLocator.getBean("issueResolvedCategory") as EventCategory
val commentsCategory get() = ServiceLocator.getBean("commentsCategory") as EventCategory
val projectCategory get() = ServiceLocator.getBean("projectCategory") as EventCategory
val permittedGroupCategory get() = ServiceLocator.getBean("permittedGroupCategory") as EventCategory
val issueDeletedCategory get() = ServiceLocator.getBean("issueDeletedCategory") as EventCategory
