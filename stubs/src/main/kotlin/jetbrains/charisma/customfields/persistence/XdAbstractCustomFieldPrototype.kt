// Stand-in for the host's custom field prototypes, current and removed: what events name by their member name.
package jetbrains.charisma.customfields.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

abstract class XdAbstractCustomFieldPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAbstractCustomFieldPrototype>("AbstractCustomFieldPrototype", TransientStoreContainer) {
        /** The current prototype with this id, else the removed one that had it; null for none. */
        fun findPrototypeById(id: String?): XdAbstractCustomFieldPrototype? = id?.let {
            XdCustomFieldPrototype.findPrototypeById(it) ?: XdRemovedCustomFieldPrototype.filter { p -> p.memberName eq it }.firstOrNull()
        }
    }

    abstract val name: String

    abstract val type: CustomFieldType

    /** The name shown for the field. */
    open val presentation: String get() = name
}

/** What is left of a deleted field, so that its past changes can still be shown. */
class XdRemovedCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {
    companion object : XdNaturalEntityType<XdRemovedCustomFieldPrototype>("RemovedCustomFieldPrototype", TransientStoreContainer)

    override var name by xdRequiredStringProp()

    /** The id the field had: the member name of its value changes. */
    var memberName by xdStringProp()

    /** Bean name of the type the field had. */
    var typeName by xdStringProp()

    override val type: CustomFieldType get() = jetbrains.youtrack.spring.runtime.ServiceLocator.getBean(typeName ?: throw IllegalStateException("Field $name has no type"))
}
