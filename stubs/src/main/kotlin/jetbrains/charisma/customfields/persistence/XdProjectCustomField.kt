// Stand-in for the host's custom fields: a field prototype and its use in a project; only the members this module calls.
package jetbrains.charisma.customfields.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {
    companion object : XdNaturalEntityType<XdCustomFieldPrototype>("CustomFieldPrototype", TransientStoreContainer) {
        /** The prototype whose id (the member name of its values) is this, or null. */
        fun findPrototypeById(id: String?): XdCustomFieldPrototype? = id?.let { XdCustomFieldPrototype.filter { p -> p.id eq it }.firstOrNull() }
    }

    override var name by xdRequiredStringProp()
    /** The member name under which issues hold the field's value. */
    var id by xdRequiredStringProp()

    /** Bean name of the field's type, e.g. "dateFieldType". */
    var typeName by kotlinx.dnq.xdStringProp()

    /** The type bean named by [typeName]; a prototype made without a type name has a plain type equal to no type bean. */
    override val type: CustomFieldType get() = typeName?.let { jetbrains.youtrack.spring.runtime.ServiceLocator.getBean<CustomFieldType>(it) } ?: UntypedFieldType

    /** The issue's value: a plain value is a property of the issue, an entity value a link, both under [id]. */
    fun getValue(issue: XdEntity): Any? = issue.entity.getProperty(id) ?: issue.entity.getLink(id)?.toXd<XdEntity>()

    /** The issue's values: the linked entities, or the plain value alone. */
    fun getValues(issue: XdEntity): Iterable<Any?> =
        issue.entity.getLinks(id).map { it.toXd<XdEntity>() }.ifEmpty { listOfNotNull(issue.entity.getProperty(id)) }

    /** Sets the issue's single value; null clears it. */
    fun setValue(issue: XdEntity, value: Any?) {
        issue.entity.deleteProperty(id)
        issue.entity.deleteLinks(id)
        when (value) {
            null -> Unit
            is XdEntity -> issue.entity.setLink(id, value.entity)
            else -> issue.entity.setProperty(id, value as Comparable<*>)
        }
    }

    /** The field as attached to the project, or null when the project has no such field. */
    fun getProjectCustomField(project: XdProject): XdProjectCustomField? =
        getFields(project).entityIterable.map { XdProjectCustomField.wrap(it) }.firstOrNull { it.prototype == this }
}

open class XdProjectCustomField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProjectCustomField>("ProjectCustomField", TransientStoreContainer)

    var prototype by xdLink1(XdCustomFieldPrototype)
    var project by xdLink1(XdProject)

    /** The text shown when the field has no value, e.g. "Unassigned"; null for none. */
    var nullValueText by kotlinx.dnq.xdStringProp()

    /** The bundle of values, for fields whose values come from one ("bundle" link). */
    open val bundle: jetbrains.charisma.customfields.persistence.fields.XdBundle?
        get() = entity.getLink("bundle")?.toXd()

    /**
     * "string", "text", "integer", "float", "date" or "period" for fields whose values are plain
     * property values; otherwise the entity type of the values, e.g. "EnumBundleElement".
     */
    var valueType by kotlinx.dnq.xdStringProp()
    var isMulti by kotlinx.dnq.xdBooleanProp()

    val isSimple: Boolean get() = valueType in SIMPLE_VALUE_TYPES

    /** The field's name in its issues' history: the member name of its value changes, the prototype's id. */
    val name: String get() = prototype.id

    /** Users who may read the field's values; when empty, everyone may. */
    val readers by kotlinx.dnq.xdLink0_N(jetbrains.youtrack.core.persistent.user.XdUser)

    /** Whether the user may do the operation on the field's value in the issue: they must be able to do it on the issue, and be a reader of the field or an admin. */
    fun isAccessibleInIssueIgnoreCondition(operation: jetbrains.youtrack.core.security.Operation, issue: XdIssue, user: XdUser): Boolean =
        (user.isAdmin || readers.isEmpty || readers.contains(user)) &&
            jetbrains.youtrack.persistent.security.issueSecurity.isAccessible(issue, operation, user)

    /** A plain value of the field's type, or the value entity of that name. */
    fun createValueFromString(value: String): Any? = when (valueType) {
        "integer", "period" -> value.toInt()
        "float" -> value.toFloat()
        "date" -> value.toLong()
        "string", "text", null -> value
        else -> entityStore.getAll(listOf(valueType!!)).firstOrNull { it.getProperty("name") == value }?.toXd<XdEntity>()
    }
}

/** The type of a prototype made without a type name. */
private object UntypedFieldType : CustomFieldType()

private val SIMPLE_VALUE_TYPES = setOf("string", "text", "integer", "float", "date", "period")

/** The project's field whose prototype has this name, or null. */
fun getProjectCustomField(project: XdProject, name: String): XdProjectCustomField? =
    project.getFields().entityIterable.map { XdProjectCustomField.wrap(it) }.firstOrNull { it.prototype.name == name }

fun XdProject.getFields(): XdQuery<XdProjectCustomField> = XdProjectCustomField.filter { it.project eq this@getFields }

@JvmName("getFieldsOf")
fun getFields(project: XdProject): XdQuery<XdProjectCustomField> = project.getFields()
