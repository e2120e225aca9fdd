// Stand-in for the host's custom field types (date, version, ...): each type is a bean, and a prototype names the bean of its type.
package jetbrains.charisma.customfields.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.parser.IField
import kotlinx.dnq.XdEntity

abstract class CustomFieldType {
    open val isMultiValue: Boolean get() = false

    /** The values in the order the type shows them. */
    open fun sortValues(values: Iterable<Entity>): Iterable<Any> = values.sortedWith { a, b -> compare(a, b) }

    /** Orders values by their text. */
    open fun compare(a: Any, b: Any): Int = valueText(a).compareTo(valueText(b))

    /** Renders a value as its text, and null as [nullValue]. */
    open fun getValueRenderer(nullValue: String): ValueRenderer =
        ValueRenderer { value, _ -> if (value == null) nullValue else valueText(value) }

    /** The issue field that stands for the prototype. */
    open fun getCategorizedField(prototype: XdCustomFieldPrototype): IField? = PrototypeField(prototype)

    /** An entity value shows its name (a user: full name, else login); other values their string form. */
    private fun valueText(value: Any): String = when (value) {
        is XdEntity -> valueText(value.entity)
        is Entity -> (value.getProperty("name") ?: value.getProperty("fullName") ?: value.getProperty("login") ?: value.toIdString()).toString()
        else -> value.toString()
    }
}

fun interface ValueRenderer {
    fun render(value: Any?, level: DetalizationLevel): String
}

/** A custom field as an issue field. */
class PrototypeField(val prototype: XdCustomFieldPrototype) : IField {
    override fun getPresentation(): String = prototype.presentation

    override fun getCustomFieldPrototype(): Entity = prototype.entity
}
