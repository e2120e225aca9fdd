package jetbrains.youtrack.event.rollback

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.category.EventCategorizer
import jetbrains.youtrack.spring.runtime.ServiceLocator

abstract class CategorizableEvent : Event {

    /**
     * The categorizer bean is looked up once per event, on the first read of category, and the
     * result is reused.
     */
    private val lazyCategory : EventCategory by lazy {
        (ServiceLocator.getBean("eventCategorizer") as EventCategorizer).getCategory(this)
    }

    override val category: EventCategory get() {
        return lazyCategory
    }

    open fun getParent(): Event? {
        return null
    }
}
