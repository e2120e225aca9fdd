/*
 * Reports a change of a non-entity custom field, named after its prototype, with raw old and new
 * values rendered by the event's presentation for that prototype. Each presentation list holds one
 * entry pairing the prototype entity with the rendered text and the raw comparable value. Which
 * rule fires depends on time-tracking settings.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.timeTracking.timeTrackingProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.event.category.getPresentation
import jetbrains.youtrack.persistent.XdIssue

import kotlinx.dnq.toXd

class SimpleCustomFieldEventAdapter(event: Event,
                                    private val prototype: XdAbstractCustomFieldPrototype) : PropertyEventAdapter(event) {

    override val name: String get() {
        return prototype.presentation
    }

    override val oldValue get() = getFieldValuePresentation(event.oldPropertyValue)

    override val newValue get() = getFieldValuePresentation(event.newPropertyValue)

    private fun getFieldValuePresentation(value: Any?): String {
        return event.getPresentation(prototype, value)
    }

    override val removedPresentation: List<NamedValue<Entity>> get() {
        // The raw value is cast to Comparable so it can travel with its text; a null old value
        // still gives one entry.
        val value = event.oldPropertyValue as Comparable<Any>?
        return listOf<NamedValue<Entity>>(
                NamedComparableValue(prototype.entity, getFieldValuePresentation(value), value)
        )
    }

    override val addedPresentation: List<NamedValue<*>> get() {
        val value = event.newPropertyValue as Comparable<Any>?

        return listOf<NamedValue<*>>(
                NamedComparableValue(prototype.entity, getFieldValuePresentation(value), value)
        )
    }

    override val triggeredRuleType: RuleType get() {
        val timeTrackingProvider = timeTrackingProvider
        val issue = event.container
        // If the container issue's project tracks spent time in this field, the change fires the
        // time-tracking rule; otherwise the issue-update rule.
        val underTimeTrackingControl = timeTrackingProvider.isTimeTrackingSpentTime(issue.toXd<XdIssue>().project.entity, prototype.entity)
        return if (underTimeTrackingControl) RuleType.NOTIFY_ON_TIME_TRACKING else RuleType.NOTIFY_ON_ISSUE_UPDATE
    }
}
