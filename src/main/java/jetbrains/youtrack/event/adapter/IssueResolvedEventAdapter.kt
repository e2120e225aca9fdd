package jetbrains.youtrack.event.adapter

import jetbrains.charisma.persistent.currentUser
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.dates.DateFormats
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.event.Localization

import org.joda.time.DateTime

/**
 * Old and new values are resolution timestamps as Long; the added and removed lists stay null.
 */
class IssueResolvedEventAdapter(event: Event) : AbstractEventNotificationAdapter<Long>(event) {
    private val isMultiValue = false

    override fun isMultiValue(): Boolean {
        return isMultiValue
    }

    override fun getOldValue(): Long? = event.oldPropertyValue as Long?

    override fun getNewValue(): Long? = event.newPropertyValue as Long?

    override fun getRemovedValues(): Iterable<Long>? = null

    override fun getAddedValues(): Iterable<Long>? = null

    override fun getRemovedPresentation(): List<NamedValue<*>> {
        return emptyList()
    }

    override fun getAddedPresentation(): List<NamedValue<*>> {
        return emptyList()
    }

    override fun getTriggeredRuleType(): RuleType {
        return RuleType.NOTIFY_ON_ISSUE_RESOLVE
    }

    /**
     * The new value is read as epoch milliseconds and printed in the current user's locale and
     * time zone, so recipients see it differently.
     */
    override fun getPresentation(): String {
        return Localization.issueResolvedAt(DateFormats.getFormatter("humanDateTime")
                .withLocale(currentUser.generalProfile.locale)
                .print(DateTime(newValue, currentUser.generalProfile.timeZone)))
    }
}
