// Stand-in for the host's REST view of a custom field, backed by the field's prototype.
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.keyword.FilterField
import jetbrains.youtrack.api.parser.IField
import kotlinx.dnq.toXd

abstract class AbstractCustomFilterField(baseField: IField? = null) : FilterField(baseField) {
    /** The prototype of the field. */
    open val xdField: XdAbstractCustomFieldPrototype
        get() = baseField.customFieldPrototype!!.toXd()
}
