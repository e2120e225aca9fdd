/*
 * Picks an event's category from the injected EventCategory beans, falling back to a
 * DefaultCategory.
 */
package jetbrains.youtrack.event.category

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class EventCategorizer {

    @Autowired
    lateinit var categories: List<EventCategory>

    val defaultCategory: EventCategory = DefaultCategory()

    /**
     * The first match in injected list order wins, so order decides between overlapping
     * categories.
     */
    fun getCategory(event: Event): EventCategory = categories.find { it.match(event) } ?: defaultCategory
    val availableCategories: List<EventCategory>
        get() {
            // A fresh copy each call, with the default category appended last.
            val result = categories.toMutableList()
            result.add(defaultCategory)
            return result
        }

}

/**
 * Looked up from the bean registry on every access.
 */
val categorizer: EventCategorizer
    get() = ServiceLocator.getBean("eventCategorizer") as EventCategorizer
