/*
 * Rolls back custom-field history for the chosen projects by deleting field-change events recorded
 * after a JSON snapshot was taken. Events are deleted only for issues whose history, rolled back
 * to the cut-off, matches the snapshot values. doApply reads the snapshot and builds a per-field
 * event query limited to the time window. Inside one transaction it then checks each non-draft
 * issue field by field before deleting that field's events. Each deleted event is kept as JSON and
 * written to an output file after all projects are done.
 */
package jetbrains.youtrack.event.refactoring.reusable

import java.io.File
import jetbrains.exodus.query.And
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.getRealEventsDirect
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.toList
import mu.KLogging
import org.joda.time.DateTime
import org.springframework.stereotype.Component

@Component
class ReusableRefactoringRemoveCustomFieldEvents() : ReusableRefactoringCustomFieldEvents() {
    init {
        ordinal = 10004
    }

    override val optionKey = "jetbrains.youtrack.event.refactoring.removeCustomFieldEvents"

    override fun doApply(): Boolean {
        // The parameters are the snapshot file, the project list, the field list and an optional
        // cut-off timestamp. Without the fourth parameter, every event after the snapshot
        // qualifies.
        val params = extractParams()
        val (fileName, projectsArg, fieldArgs) = params.subList(0, 3)
        val timeRangeArg = params.getOrNull(3)
        val timeUntil = timeRangeArg?.toLong() ?: Long.MAX_VALUE
        // When the project argument resolves to null, every project is processed. Null entries in
        // a resolved list are dropped.
        val projects: Collection<XdProject> = projectsArg.toProjects()?.filterNotNull() ?: XdProject.all().toList()
        val removedEvents = arrayListOf<EventJson>()
        val sourceFile = File(fileName)
        val snapshot = sourceFile.read<IssueListJson>()
        val timeFrom = snapshot.timestamp
        // The window starts one past the snapshot time, so events stamped exactly at the snapshot
        // stay. For example, a snapshot at 1000 with no cut-off gives the range 1001 to
        // Long.MAX_VALUE.
        val timeFilter = PropertyRange("timestamp", timeFrom + 1, timeUntil)
        logger.warn { removeEventsStartMessage(timeFrom, timeUntil) }
        val originalIssues = snapshot.issues.associateBy { it.idR }
        transactional {
            for (project in projects) {
                val fields = project.findProjectFields(fieldArgs)
                val fieldToEventsNode = fields.associateBy(
                    { it.prototype.id },
                    { And(it.prototype.toEventsQueryNode(), timeFilter) }
                )
                val bundles = createBundleElementsMap(fields)
                getNonDraftIssues(project).toList().processInBatches(
                    "Removed system history in %d issues in project [${project.shortName}]"
                ) { issue: XdIssue ->
                    try {
                        for (field in fields) {

                            val fieldId = field.prototype.id

                            val originalIssue = originalIssues[issue.idReadable]
                                ?: throw Exception("Could not find issue in snapshot")

                            // These are the value ids from the field's history as of timeUntil,
                            // the rolled-back state that is checked against the snapshot.
                            val restoredValueIds = getIssueCustomFieldHistoryValue(
                                issue, fieldId, timeUntil
                            ).toList()

                            // The snapshot stores value names, looked up by the prototype's entity
                            // id.
                            val restoredValueNames = originalIssue.fields?.find { it.id == field.prototype.entityId }?.valueNames
                                ?: throw Exception("Can not find snapshot values for field ${field.prototype.name}:${field.entityId}")

                            // Names are turned into current bundle entity ids so they can be
                            // compared with the history ids. The comparison is list equality, so
                            // the same values in a different order also count as a mismatch.
                            val currentValueIds = restoredValueNames
                                .map {
                                    bundles[fieldId]?.get(it)?.entityId
                                        ?: throw Exception("Can not find element ${it} in current bundle of ${field.prototype.name}:${field.entityId}")
                                }

                            // Events are removed only when the rolled back history matches the snapshot
                            if (currentValueIds != restoredValueIds) {
                                throw Exception("Snapshot value set: $restoredValueIds differs from rolled back set: $currentValueIds")
                            }

                            // Only this issue's real events that match the field's node and the
                            // time window are fetched. The list is materialized before any
                            // deletion.
                            val events: XdQuery<XdAbstractEvent> = fieldToEventsNode[fieldId].let { issue.getRealEventsDirect(it) }
                            for (event in events.toList()) {
                                // Each event is serialized before it is deleted, so the output
                                // file keeps a record of it.
                                removedEvents.add(event.toJson())
                                event.delete()
                            }
                        }
                    } catch (e: Exception) {
                        // An exception skips only this issue's remaining fields. Events already
                        // deleted for its earlier fields stay deleted and stay listed.
                        logger.warn { issueRemovalFailureMessage(issue, e) }
                    }
                }
            }
        }
        logger.info { processFieldsMessage(fieldArgs, projectsArg, sourceFile) }
        // The output name is built from the project and field arguments. The file stores the
        // removed events plus the time of writing.
        val resultFile = File(outputFileName(projectsArg, fieldArgs, "removed-events"))
        resultFile.write(EventListJson(removedEvents, DateTime.now().millis))
        ReusableRefactoringExportIssueFieldValues.logger.info { removedEventsMessage(removedEvents, resultFile) }
        return true
    }

    companion object : KLogging()
}
