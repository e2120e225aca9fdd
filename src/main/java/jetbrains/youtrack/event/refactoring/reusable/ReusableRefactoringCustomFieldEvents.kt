/*
 * Base class for refactorings that move custom-field events between YouTrack and JSON files.
 * extractParams splits a configuration parameter into file, projects and fields. The extension
 * functions resolve those names to projects, prototypes and bundle fields. createProjectsSchema
 * builds a per-project map from each field's prototype id to its bundle values keyed by name. JSON
 * passes through a Jackson mapper with the Kotlin module that ignores unknown properties.
 */
package jetbrains.youtrack.event.refactoring.reusable

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import java.io.File

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.asSequence

import mu.KLogging

abstract class ReusableRefactoringCustomFieldEvents : ReusableEventRefactoring() {

    /**
     * A new mapper is built on every call, so each read and write gets its own configured
     * instance.
     */
    fun getMapper(): ObjectMapper {
        val mapper = ObjectMapper()
            .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return mapper.registerKotlinModule()
    }

    fun File.write(events: Any) {
        bufferedWriter(Charsets.UTF_8).use { writer ->
            writer.write(getMapper().writeValueAsString(events))
        }
    }

    /**
     * Only the raw class of T is passed to Jackson, so any type arguments of T are not carried
     * into deserialization.
     */
    inline fun <reified T> File.read(): T {
        return getMapper().readValue(readText(Charsets.UTF_8), T::class.java)
    }

    fun extractParams(): List<String> {
        // The !! throws if the parameter is unset. A value with fewer than three colon-separated
        // parts throws with usage text, and extra parts are returned for the caller. Example:
        // "events.json:JT:State,Type" gives three parts.
        val parameter = ConfigurationParameter.getParameter(optionKey)!!
        val list = parameter.split(PARAM_SEPARATOR)
        if (list.size < 3) throw Exception(
            """
                        Parameter [$optionKey] contains incorrect value $list
                        Correct value is a string splitting by `:` at least into 3 parts:
                        [file] - name or absolute path of the json file to read/write
                        [projects] - list of project short names separated by `,` or wildcard `all`
                        [fields] - list of field names separated by `,`
                        (from) - left inclusive bound of optional time interval for event filtering
                        (till) - right inclusive bound of optional time interval for event filtering
                        Example: -D$optionKey="events.json:JT:State,Type"
                    """.trimIndent()
        )
        return list
    }

    /**
     * The comparison ignores case, so "ALL" also yields null, meaning all projects. Otherwise each
     * comma-separated name maps to findProject's result, which may be null.
     */
    fun String.toProjects(): List<XdProject?>? = if (this.lowercase() != VALUE_WILDCARD)
        this.split(VALUE_SEPARATOR)
            .map(::findProject)
    else null


    @Suppress("unused")
    fun String.toPrototypes(): List<XdCustomFieldPrototype?> = this.split(VALUE_SEPARATOR)
        .map(::findPrototype)


    fun XdProject.findProjectFields(fieldNames: String): List<XdBundleProjectCustomField> =
        transactional {
            // Names that are not found are logged and dropped. A found field that is not a bundle
            // field fails the cast with ClassCastException.
            fieldNames.split(VALUE_SEPARATOR).mapNotNull { name -> (getProjectCustomField(this, name) as XdBundleProjectCustomField?).also { if (it == null) logger.warn { "Custom field [$name] is not found in project [${this.shortName}]" } } }
        }

    fun findFieldPrototypes(fieldNames: String): List<XdCustomFieldPrototype> =
        transactional {
            // Unlike findProjectFields, unknown names are dropped here without logging.
            fieldNames.split(VALUE_SEPARATOR).mapNotNull { name -> findPrototype(name) }
        }

    /**
     * Each FieldInfo maps bundle element names to elements. For duplicate element names,
     * associateBy keeps the last one.
     */
    @Suppress("SameParameterValue")
    protected fun Iterable<XdProject>.createProjectsSchema(fieldNames: String): Map<XdProject, ProjectInfo> =
        associate { project ->
            project to ProjectInfo(project.findProjectFields(fieldNames).associate { field ->
                field.prototype.id to FieldInfo(
                    field.prototype.id,
                    field.bundle.children.asSequence().associateBy { it.name }
                )
            })
        }

    protected data class ProjectInfo(val fieldsMap: Map<String, FieldInfo>)
    protected data class FieldInfo(val memberName: String, val bundleMap: Map<String, XdField>)

    /**
     * Example: projects "JT,AB", fields "State,Type" and suffix "export" give
     * "JT-AB_State-Type_export.json".
     */
    fun outputFileName(projectNames: String, fieldNames: String, suffix: String): String =
        projectNames.split(VALUE_SEPARATOR).joinToString("-") + "_" + fieldNames.split(VALUE_SEPARATOR).joinToString("-") + "_" + suffix + ".json"

    /**
     * Supplies the logger used by findProjectFields for missing fields.
     */
    companion object : KLogging() {
        private const val PARAM_SEPARATOR = ":"
        private const val VALUE_SEPARATOR = ","

        // selects all projects instead of a listed subset
        private const val VALUE_WILDCARD = "all"
    }
}
