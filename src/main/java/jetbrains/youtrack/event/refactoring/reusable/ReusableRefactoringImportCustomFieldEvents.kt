/*
 * Reads a JSON list of events from a file and, for each stored event, relinks its added and
 * removed values to entities in the matching field's bundle. Parameters from extractParams give
 * the file name, project names and field names. Projects, field prototypes and a per-project
 * schema of field bundles are resolved once, before the events are processed in batches. An event
 * that fails any check is logged and skipped, and the import still reports success.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.query.toList
import kotlinx.dnq.session
import kotlinx.dnq.toXd
import mu.KLogging
import org.springframework.stereotype.Component
import java.io.File

@Component
class ReusableRefactoringImportCustomFieldEvents : ReusableRefactoringCustomFieldEvents() {

    companion object : KLogging()

    init {
        ordinal = 10002
    }

    override val optionKey: String = "jetbrains.youtrack.event.refactoring.importCustomFieldEvents"

    override fun doApply(): Boolean {
        val (fileName: String, projectNames: String, fieldNames: String) = extractParams()

        val projects = projectNames.toProjects()

        val file = File(fileName)
        val json = getMapper().readValue(file.readText(), EventListJson::class.java)

        // A null project list means no restriction: the project check below is skipped and the
        // schema is built for every project.
        val projectSet = projects?.toSet()

        val allProjects = projects?.filterNotNull() ?: XdProject.all().toList()
        val projectsSchema = allProjects.createProjectsSchema(fieldNames)

        // Prototypes are keyed by id because events store the field id as memberName; the
        // prototype's name is used only in error messages.
        val prototypeMap = fieldNames.toPrototypes().filterNotNull().associateBy { it.id }

        json.events.processInBatches(
            "Update added/removed links in %d events in projects [$projectNames]"
        ) { event: EventJson ->
            try {
                // The id read from the file is an EntityId; the stored entity is wrapped into
                // the current transient session.
                val realEvent = transientEntityStore.session
                    .newEntity(persistentEntityStore.getEntity(event.id))
                    .toXd() as XdRealEvent

                val memberName = realEvent.memberName ?: throw Exception("Null memberName")

                val prototypeName = prototypeMap[memberName]?.name ?: throw Exception("There is no prototype with id $memberName")

                val issueProject = realEvent.issue.project

                if (projectSet != null && !projectSet.contains(issueProject)) {
                    throw Exception("Event issue doesn't belong to the projects [$projectNames]")
                }

                val projectSchema = projectsSchema[issueProject]
                    ?: throw Exception("Schema doesn't contain information about project ${issueProject.shortName}")

                val bundleAccessor = projectSchema.fieldsMap[memberName]
                    ?: throw Exception("Project ${issueProject.shortName} doesn't contain field $prototypeName")

                val bundleMap = bundleAccessor.bundleMap
                // Every added or removed value must exist in the field's bundle
                (event.added union event.removed).firstOrNull { it !in bundleMap }?.let {
                    throw Exception("Element [$it] is not presented in the bundle of field [${issueProject.shortName}:$prototypeName]")
                }

                // Names are resolved through the bundle map, and entries without an entity are
                // dropped by mapNotNull.
                realEvent.replaceLinks(event.removed.mapNotNull { bundleMap[it]?.entity },
                    XdAbstractEvent.linkToRemovedValues(realEvent.memberName))

                realEvent.replaceLinks(event.added.mapNotNull { bundleMap[it]?.entity },
                    XdAbstractEvent.linkToAddedValues(realEvent.memberName))

            } catch (e: Exception) {
                // Catching here keeps one bad event from stopping the rest of the batch.
                logger.warn { "Failed to import event ${event.id}: ${e.message}" }
            }
        }

        logger.info { "Imported events of fields [$fieldNames] in projects [$projectNames] from ${file.path}" }

        // Returns true even when some events were skipped, since failures are only logged.
        return true
    }
}
