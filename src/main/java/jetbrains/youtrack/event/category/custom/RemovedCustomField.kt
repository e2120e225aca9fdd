/*
 * Presents the prototype of a deleted custom field as a parser field, so events on it can still
 * report a name and whether it holds several values. Its presentation and single alias both come
 * from the prototype name. It offers no tree keys, reports ordinal -1 and counts as prototyped,
 * with the prototype's entity as its custom-field prototype.
 */
package jetbrains.youtrack.event.category.custom

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.keyword.BaseField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.parser.api.PrefixIterableKey

class RemovedCustomField(
        private val prototype: XdAbstractCustomFieldPrototype
) : BaseField() {

    override fun getAliases(): Iterable<FieldAlias> {
        return _aliases
    }

    /**
     * Built once in the init block with one alias of the prototype name, so getAliases returns the
     * same list on every call.
     */
    private val _aliases: Iterable<FieldAlias>

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return listOf()
    }

    override fun getOrdinal(): Int {
        return -1
    }

    override fun isMultivalue(): Boolean {
        return prototype.type.isMultiValue
    }

    override fun getPresentation(): String {
        return prototype.name
    }

    override fun getCustomFieldPrototype(): Entity? {
        return prototype.entity
    }

    override fun isPrototyped(): Boolean {
        return true
    }

    init {
        _aliases = listOf(FieldAlias(0, prototype.name, FieldAlias.NONE))
    }
}
