package jetbrains.youtrack.event.category.legacy

import jetbrains.charisma.keyword.BaseField
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.parser.api.PrefixIterableKey

open class LegacyCustomField(val name: String, private val isMultiple: Boolean? = null) : BaseField() {

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return emptyList()
    }

    override fun getOrdinal(): Int {
        return -1
    }

    override fun isMultivalue(): Boolean {
        // A null isMultiple, which is the default, counts as single-valued.
        return isMultiple ?: false
    }

    override fun getPresentation(): String {
        return name
    }

    /**
     * Built once from name with index 0 and FieldAlias.NONE, so every getAliases call returns the
     * same list.
     */
    private val _aliases = listOf(FieldAlias(0, name, FieldAlias.NONE))

    override fun getAliases(): Iterable<FieldAlias> = _aliases
}
