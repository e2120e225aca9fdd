/*
 * Lets filter queries refer to removed custom fields. An id resolves to a RemovedCustomField only
 * when its entity is a removed-field prototype. Such fields are read-only, are never read from or
 * attached to entities, and are never offered as accessible filter fields.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.FilterFieldAware
import jetbrains.charisma.keyword.findEntityById
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.category.custom.RemovedCustomField
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
class RemovedCustomFieldAware : FilterFieldAware {
    override fun getTypeWildCard() = "removed"

    override fun find(id: String): IField? {
        val entity = findEntityById(id)
        // Ids that resolve to nothing, or to any other entity type, yield null.
        return if (entity?.type == XdRemovedCustomFieldPrototype.entityType) {
            RemovedCustomField(entity.toXd<XdAbstractCustomFieldPrototype>())
        } else {
            null
        }
    }

    override fun matches(field: IField) = field is RemovedCustomField

    override fun wrap(field: IField): FilterField = RemovedCustomFilterField(field)

    override fun getFilterField(entity: Entity, linkName: String): IField? = null

    /**
     * Always throws: a removed field cannot be stored on an entity link.
     */
    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {
        throw UnsupportedOperationException("Can't set removed field")
    }

    override fun getAccessibleFilterFields(
        user: XdUser,
        types: Set<String>,
        includeNonFilterFields: Boolean
    ): Iterable<IField> =
        emptyList()
}
