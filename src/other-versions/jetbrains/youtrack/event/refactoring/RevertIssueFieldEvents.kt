/*
 * Reverts one issue's history for a set of bundle custom fields and is invoked once per issue. For
 * each field, it compares the history values at outer.t1 with the snapshot's value names, mapped
 * to current element ids through bundleMap. On a match, that field's events are saved as JSON to
 * the shared list and then deleted. Any exception ends work on the issue and is logged as a
 * warning.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.exodus.query.And
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.youtrack.event.persistent.EventMethods
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.toList

class RevertIssueFieldEvents internal constructor(_fields: List<XdBundleProjectCustomField>, _bundleMap: Map<String, Map<String?, XdField?>>, _eventsQueryNodes: Map<String, And>, _outer: RevertFieldEventsContext) : _FunctionTypes._void_P1_E0<XdIssue> {
    private val fields = _fields
    /**
     * Keyed by field prototype id, then by element name; turns snapshot names into entity ids.
     */
    private val bundleMap = _bundleMap
    private val eventsQueryNodes = _eventsQueryNodes
    private val outer = _outer


    // Deletes the field events of the issue once its rolled back values match the snapshot;
    // the first mismatch stops processing of the issue and is only logged.
    operator override fun invoke(issue: XdIssue) {
        try {
            for (field in fields) {
                val fieldName = field.prototype.id
                // A missing entry aborts the whole issue, but deletions already made for earlier
                // fields remain.
                val issueSnapshot = outer.issuesSnapshot.get(issue.idReadable) ?: throw Exception("Could not find issue in snapshot")
                val currentValues = getIssueCustomFieldHistoryValue(issue.entity, fieldName, outer.t1).toList()
                val snapshotField = issueSnapshot.fields?.find({ f -> f.id == field.prototype.entityId }) ?: throw Exception("Can not find snapshot values for field " + field.prototype.name + ":" + field.entityId)
                val snapshotValues = snapshotField.valueNames?.map({ elementName -> bundleMap.get(fieldName)?.get(elementName)?.entityId ?: throw Exception("Can not find element " + elementName + " in current bundle of " + field.prototype.name + ":" + field.entityId) }) ?: throw Exception("Can not find snapshot values for field " + field.prototype.name + ":" + field.entityId)
                // List equality is order-sensitive, so [a, b] against [b, a] counts as a mismatch.
                if (snapshotValues != currentValues) {
                    throw Exception("Snapshot value set: " + currentValues + " differs from rolled back set: " + snapshotValues)
                }
                // The query is turned into a list first, so the deletions happen over a fixed set.
                val query = EventMethods.getPersistentEventsDirect(issue.entity, eventsQueryNodes.get(fieldName)).asQuery(XdRealEvent).toList()
                for (event in query) {
                    // The JSON is captured before the delete, so the removed data can still be
                    // exported.
                    outer.removedEvents.add(event.toJson())
                    event.delete()
                }
            }
        } catch (e: Exception) {
            ReusableRefactoringRemoveCustomFieldEvents.logger.warn(RevertIssueFieldEventsFailure(issue, e))
        }
    }
}
