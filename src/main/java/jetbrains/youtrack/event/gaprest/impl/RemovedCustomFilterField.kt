/*
 * Resolves filter fields for custom-field prototypes that have been removed. find looks a
 * prototype up by id and keeps it only if it is a removed one, and xdField casts the field's
 * prototype back to that removed type.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.customfields.parser.AbstractCustomFilterField
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.keyword.FilterField
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.event.category.custom.RemovedCustomField
import jetbrains.youtrack.persistent.tryFindById
import kotlinx.dnq.toXd

open class RemovedCustomFilterField(baseField: IField? = null) : AbstractCustomFilterField(baseField) {

    /**
     * The non-null assertion throws when the base field has no prototype, and the cast throws if
     * that prototype is not a removed one.
     */
    override val xdField: XdRemovedCustomFieldPrototype
        get() = baseField.customFieldPrototype!!.toXd() as XdRemovedCustomFieldPrototype

    /**
     * Returns null when no removed prototype has this id; a removed prototype is wrapped as a
     * removed field.
     */
    open fun find(id: String): FilterField? =
            XdAbstractCustomFieldPrototype.tryFindById(id)?.takeIf { it is XdRemovedCustomFieldPrototype }?.let {
                RemovedCustomFilterField(RemovedCustomField(it))
            }
}
