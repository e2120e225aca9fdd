/*
 * Holds the event being adapted and defines the value and presentation contract that each
 * change-specific adapter fills in, with defaults taken from the event: its member name, its
 * category, and an issue-update rule type.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventNotificationAdapter
import jetbrains.youtrack.core.watchFolder.RuleType

// Base adapter that presents the changes carried by an event for notifications.
abstract class AbstractEventNotificationAdapter<T>(protected val _event: Event) : EventNotificationAdapter {

    open val name: String?
        get() = _event.memberName

    abstract val isMultiValue: Boolean

    abstract val presentation: String

    abstract val oldValue: T?

    abstract val newValue: T?

    abstract val removedValues: Iterable<T>?

    abstract val addedValues: Iterable<T>?

    abstract val removedPresentation: List<NamedValue<*>?>

    abstract val addedPresentation: List<NamedValue<*>?>

    /**
     * Subclasses may override this category, and category then reports the name of that override
     * rather than the event's own category.
     */
    open val adaptedEventCategory: EventCategory
        get() = _event.category

    open val category: String
        get() = adaptedEventCategory.name

    open val event: Event
        get() = _event

    open val triggeredRuleType: RuleType
        get() = RuleType.NOTIFY_ON_ISSUE_UPDATE
}
