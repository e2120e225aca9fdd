/*
 * Filter field over a legacy field whose id and presentation both repeat the base field's
 * presentation. find never returns null: it wraps any id in a new LegacyCustomField.
 */
package jetbrains.youtrack.event.category.legacy

import jetbrains.charisma.keyword.FilterField
import jetbrains.youtrack.api.parser.IField

open class LegacyFilterField(_baseField: IField? = null) : FilterField(_baseField) {
    open fun find(id: String): FilterField? {
        return LegacyFilterField(LegacyCustomField(id))
    }

    override val id: String
        get() = baseField.presentation
    open val presentation: String
        get() = baseField.presentation

    override fun isAccessible() = true
}
