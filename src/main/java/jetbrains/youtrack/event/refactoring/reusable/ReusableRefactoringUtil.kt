package jetbrains.youtrack.event.refactoring.reusable

import java.io.File
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdEventSequenceType
import jetbrains.youtrack.event.persistent.XdImportedEvent
import jetbrains.youtrack.event.persistent.XdIssueEvent
import jetbrains.youtrack.event.persistent.eventSequenceType
import jetbrains.youtrack.event.persistent.getEventsReversed
import jetbrains.youtrack.event.persistent.getImportedEventsDirect
import jetbrains.youtrack.event.persistent.setImportType
import jetbrains.youtrack.event.rollback.snapshot.DirectEventAccumulationChecker
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdSearchingNode
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.plus
import org.joda.time.DateTime

// ------------------------------- projects, fields and issues -------------------------------

/**
 * The project with this short name, or null.
 */
internal fun findProject(shortName: String): XdProject? = transactional { XdProject.findByKey(shortName) }

/**
 * The custom field prototype with this name, or null.
 */
internal fun findPrototype(name: String): XdCustomFieldPrototype? =
    transactional { XdCustomFieldPrototype.filter { it.name eq name }.firstOrNull() }

/**
 * Events of the field: their member name is the prototype id.
 */
internal fun XdCustomFieldPrototype.toEventsQueryNode(): NodeBase = PropertyEqual("memberName", id)

/**
 * Reported (non-draft) issues of the project.
 */
internal fun getNonDraftIssues(project: XdProject): XdQuery<XdIssue> =
    XdIssue.filter { (it.draftOwner eq null) and (it.project eq project) }

/**
 * Reported issues of the listed projects, or of every project when the list is null; unknown
 * (null) projects are skipped.
 */
internal fun getNonDraftIssues(projects: List<XdProject?>?): XdQuery<XdIssue> =
    projects?.filterNotNull()?.fold(emptyQuery(XdIssue)) { issues, project -> issues + getNonDraftIssues(project) }
        ?: XdIssue.filter { it.draftOwner eq null }

/**
 * Field prototype id to the field's bundle elements by name.
 */
internal fun createBundleElementsMap(fields: List<XdBundleProjectCustomField>): Map<String, Map<String, XdField>> =
    fields.associate { field -> field.prototype.id to field.bundle.children.asSequence().associateBy { it.name } }

/**
 * Ids of the values the field had in the issue at the given time: the current values with every
 * later event of the field undone, newest first (its added values taken away, its removed values
 * put back).
 */
internal fun getIssueCustomFieldHistoryValue(issue: XdIssue, fieldId: String, time: Long): List<EntityId> {
    val values = issue.entity.getLinks(fieldId).mapTo(LinkedHashSet()) { it.id }
    issue.getEventsReversed(PropertyEqual("memberName", fieldId)).asSequence()
        .filter { it.timestamp > time }
        .forEach { event ->
            event.entity.getLinks(XdAbstractEvent.linkToAddedValues(fieldId)).forEach { values.remove(it.id) }
            event.entity.getLinks(XdAbstractEvent.linkToRemovedValues(fieldId)).forEach { values.add(it.id) }
        }
    return values.toList()
}

// ------------------------------------------ JSON ------------------------------------------

/**
 * The event's id and the names of its added and removed values.
 */
internal fun XdAbstractEvent.toJson(): EventJson = EventJson(
    EntityIdJson(entityId.typeId, entityId.localId),
    addedLinks.map { it.valueName },
    removedLinks.map { it.valueName }
)

/**
 * The events, stamped with the time of the export.
 */
internal fun List<XdAbstractEvent>.toJson(): EventListJson = EventListJson(map { it.toJson() }, DateTime.now().millis)

private val jetbrains.exodus.entitystore.Entity.valueName: String
    get() = getProperty("name")?.toString() ?: toIdString()

// --------------------------------------- consistency ---------------------------------------

/**
 * The action for one batch of events sorted by issue: events that break the direct accumulation
 * of their issue's history are collected. Only issues whose event sequence type is the given one
 * are checked, since the events of one kind tell the whole history only there.
 */
internal fun findEventIdsBatchAction(
    sequenceType: XdEventSequenceType?,
    eventsChecker: DirectEventAccumulationChecker,
    idsToRemove: MutableList<EntityId>
): (XdIssueEvent) -> Unit = { event ->
    if (event.issue.eventSequenceType == sequenceType && eventsChecker.isCorrupted(event)) {
        idsToRemove.add(event.entityId)
    }
}

/**
 * Imported events that record the creation of their target.
 */
internal val importedAddEventFilter: FilteringContext.(XdImportedEvent) -> XdSearchingNode = { it.type eq XdEventType.ADD }

/**
 * Prepares the issue for the removal of its imported ADD events: when no other imported events
 * remain, its history is no longer an imported one, so the event sequence type is cleared.
 */
internal fun XdIssue.removeImportedAddEventsRefactor() {
    if (getImportedEventsDirect().asSequence().all { it.type == XdEventType.ADD }) {
        setImportType(null)
    }
}

// ----------------------------------------- messages -----------------------------------------

internal fun removeEventsStartMessage(timeFrom: Long, timeUntil: Long): String =
    "Custom field events after $timeFrom (${DateTime(timeFrom)}) " +
        (if (timeUntil == Long.MAX_VALUE) "with no upper bound" else "till $timeUntil (${DateTime(timeUntil)})") +
        " will be removed where the rolled back history matches the snapshot"

internal fun issueRemovalFailureMessage(issue: XdIssue, e: Exception): String =
    "History of issue ${issue.idReadable} is not reverted: ${e.message}"

internal fun processFieldsMessage(fieldNames: String, projectNames: String, snapshotFile: File): String =
    "History reverted for the fields [$fieldNames] in project [$projectNames], snapshot downloaded from the file: ${snapshotFile.absolutePath}"

internal fun removedEventsMessage(removedEvents: List<EventJson>, resultFile: File): String =
    "Exported ${removedEvents.size} removed events data to the file: ${resultFile.absolutePath}"
