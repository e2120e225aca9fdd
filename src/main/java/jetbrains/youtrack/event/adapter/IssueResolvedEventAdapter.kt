/*
 * Turns an issue-resolved event into a notification stating when the issue was resolved; the
 * event's property values are Long timestamps. No added, removed or per-value presentation lists
 * are produced, and the resolve rule type is triggered.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.persistent.currentUser
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.dates.DateFormats
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.event.Localization

import org.joda.time.DateTime

class IssueResolvedEventAdapter(event: Event) : AbstractEventNotificationAdapter<Long>(event) {
    override val isMultiValue = false

    override val oldValue: Long? get() = event.oldPropertyValue as Long?

    override val newValue: Long? get() = event.newPropertyValue as Long?

    override val removedValues: Iterable<Long>? get() = null

    override val addedValues: Iterable<Long>? get() = null

    override val removedPresentation: List<NamedValue<*>> get() {
        return emptyList()
    }

    override val addedPresentation: List<NamedValue<*>> get() {
        return emptyList()
    }

    override val triggeredRuleType: RuleType get() {
        return RuleType.NOTIFY_ON_ISSUE_RESOLVE
    }

    override val presentation: String get() {
        // The new value is printed as an instant in the current user's time zone, using the human
        // date-time pattern localized to that user.
        return Localization.issueResolvedAt(DateFormats.getFormatter("humanDateTime")
                .withLocale(currentUser.generalProfile.locale)
                .print(DateTime(newValue, currentUser.generalProfile.timeZone)))
    }
}
