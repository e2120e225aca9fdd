/*
 * Writes to a JSON file the values of chosen custom fields for each non-draft issue in the given
 * projects. Parameters give the file name, project names and field names. Names that resolve to no
 * prototype are dropped. The issue list and its JSON are built inside one transaction before the
 * file is written and the export is logged.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.event.persistent.XdRealEvent
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import mu.KLogging
import org.springframework.stereotype.Component
import java.io.File

@Component
class ReusableRefactoringExportIssueFieldValues : ReusableRefactoringCustomFieldEvents() {
    init {
        ordinal = 10001
    }

    override val optionKey: String = "jetbrains.youtrack.event.refactoring.exportIssueFieldValues"

    companion object : KLogging()

    override fun doApply(): Boolean {
        val params = extractParams()

        /**
         * Destructuring needs at least three parameters; any extra ones are ignored.
         */
        val (fileName, projectNames, fieldNames) = params

        val projects = projectNames.toProjects()
        val prototypes = fieldNames.toPrototypes().filterNotNull()
        val issuesJson = transactional { toJson(getNonDraftIssues(projects).toList(), prototypes) }

        val file = File(fileName)
        file.write(issuesJson)

        logger.info {
            "Exported issue field values for fields [$fieldNames] in projects [$projectNames] to the file: ${file.absolutePath}"
        }

        return true
    }

    /**
     * Each issue becomes its readable id plus one entry per prototype, holding the prototype's
     * entity id parts, its name and the names of its values.
     */
    private fun toJson(issues: List<XdIssue>, prototypes: List<XdCustomFieldPrototype>): IssueListJson {
        // last() throws when no events exist, so an empty event store makes the export fail.
        return IssueListJson(
            issues.map { issue ->
                IssueJson(
                    issue.idReadable,
                    prototypes.map { prototype ->
                        val entityId = prototype.entityId
                        IssueFieldValueJson(
                            EntityIdJson(entityId.typeId, entityId.localId),
                            prototype.name,
                            prototype.getValues(issue).map { field -> (field as XdField).name }
                        )
                    }
                )
            },
            // Timestamp of the latest event at the moment of export
            XdRealEvent.all().asSequence().last().timestamp
        )
    }
}
