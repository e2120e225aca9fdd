package jetbrains.youtrack.event.category

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.event.TestData.tx
import jetbrains.youtrack.event.persistent.getEventsDirect
import jetbrains.youtrack.event.rollback.eventRollbackService
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import java.util.concurrent.atomic.AtomicInteger

private val fieldCounter = AtomicInteger()

/** The issue's history as the program reads it: its stored events turned into activity events. */
fun activities(issue: XdIssue): List<Event> = tx { eventRollbackService.createEvents(issue, issue.getEventsDirect()).toList() }

/** The activities that [change] adds to the issue. */
fun activitiesOf(issue: XdIssue, change: () -> Unit): List<Event> {
    val before = activities(issue).size
    change()
    return activities(issue).drop(before)
}

/** A custom field of the type bean, attached to the project (when given) with its empty-value text. */
fun customField(name: String, typeName: String, project: XdProject? = null, nullValueText: String? = null): XdCustomFieldPrototype = tx {
    val prototype = XdCustomFieldPrototype.new { this.name = name; id = "__CUSTOM_FIELD__${fieldCounter.incrementAndGet()}"; this.typeName = typeName }
    if (project != null) XdProjectCustomField.new { this.prototype = prototype; this.project = project; this.nullValueText = nullValueText }
    prototype
}

/** A bundle value of that name. */
fun value(name: String): XdField = tx { XdField.new { this.name = name } }

/** Category, activity item, proxy event and field of each event, one line each. */
fun describe(events: List<Event>): List<String> = tx {
    events.map { e ->
        val category = e.category
        val proxy = generateSequence<Class<*>>(category.createProxyEvent(e).javaClass) { it.superclass }.first { !it.isAnonymousClass }
        val field = (category as? AbstractEventCategory)?.getField(e)?.presentation
        "${e.memberName ?: e.type.name} ${category.id} ${category.createActivity(e).javaClass.simpleName} ${proxy.simpleName} $field"
    }
}

/** An issue link type whose association names carry the link prefix, e.g. "$lprecedes". */
fun linkType(name: String, outward: String, inward: String): XdIssueLinkPrototype = tx {
    XdIssueLinkPrototype.new {
        this.name = name; sourceToTargetAssociationName = "\$l$outward"; targetToSourceAssociationName = "\$l$inward"
        outwardName = outward; inwardName = inward
    }
}
