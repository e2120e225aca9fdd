// Stand-in for the host's REST view of a field (the `field` of an activity item), and the plug-ins that make it for each kind of field.
package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.Entity as RestEntity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator

/** REST view of one field: its name and, for a custom field, the prototype's id. */
open class FilterField(private val _baseField: IField? = null) : RestEntity() {
    /** The field shown; throws for a view built without one. */
    open val baseField: IField get() = _baseField ?: throw IllegalStateException("Filter field is not initialized")

    open val name: String? get() = _baseField?.presentation

    override val id: String? get() = _baseField?.let { it.customFieldPrototype?.toIdString() ?: it.presentation }

    override fun isAccessible(): Boolean = true
}

/** Resolves, stores and wraps one kind of field; the beans of this type are collected by filterFieldAwareCollection. */
interface FilterFieldAware {
    /** The type key of the fields this plug-in handles. */
    fun getTypeWildCard(): String

    fun find(id: String): IField?

    fun matches(field: IField): Boolean

    fun wrap(field: IField): FilterField

    fun getFilterField(entity: Entity, linkName: String): IField?

    fun setFilterField(entity: Entity, linkName: String, field: IField?)

    fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField>
}

class FilterFieldAwareCollection {
    private val awares: Collection<FilterFieldAware>
        get() = ServiceLocator.context.getBeansOfType(FilterFieldAware::class.java).values

    /** The view made by the plug-in that handles the field, or the plain view when none does. */
    fun wrap(field: IField): FilterField = awares.firstOrNull { it.matches(field) }?.wrap(field) ?: FilterField(field)
}

val filterFieldAwareCollection = FilterFieldAwareCollection()
