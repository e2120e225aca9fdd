/*
 * Describes issue creation as a notification, with no old, new, added or removed values and no
 * presentation pairs. It offers only a localized creation-time sentence and triggers new-issue
 * rules rather than update rules.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.persistent.currentUser
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.dates.DateFormats
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.event.Localization
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.toXd
import org.joda.time.DateTime

class IssueCreatedEventAdapter(event: Event) : AbstractEventNotificationAdapter<Long>(event) {

    override val isMultiValue: Boolean
        get() = false

    override val presentation: String
        get() {
            // The issue's creation timestamp is rendered in the current user's time zone with the
            // humanDateTime format, localized to that user's locale. The resulting text is
            // inserted into the localized issue-created message.
            val created = event.target.toXd<XdIssue>().created
            val formatter = DateFormats.getFormatter("humanDateTime")
            return Localization.issueCreatedAt(formatter.withLocale(currentUser.generalProfile.locale).print(DateTime(created, currentUser.generalProfile.timeZone)))

        }

    override val oldValue: Long?
        get() = null

    override val newValue: Long?
        get() = null

    override val removedValues: Iterable<Long>?
        get() = null

    override val addedValues: Iterable<Long>?
        get() = null

    override val removedPresentation: List<NamedValue<*>>
        get() = emptyList()

    override val addedPresentation: List<NamedValue<*>>
        get() = emptyList()

    override val triggeredRuleType: RuleType
        get() = RuleType.NOTIFY_ON_NEW_ISSUE
}
