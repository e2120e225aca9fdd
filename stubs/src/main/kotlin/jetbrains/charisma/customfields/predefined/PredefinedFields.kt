// Stand-in for the host's predefined custom fields, found among the stored prototypes by name.
package jetbrains.charisma.customfields.predefined

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

class PredefinedField(val name: String) {
    /** The stored prototype of the field; fails while there is none. */
    val prototype: XdCustomFieldPrototype
        get() = XdCustomFieldPrototype.filter { it.name eq name }.firstOrNull()
            ?: throw IllegalStateException("Predefined field $name is not found")

    val xdPrototype: XdCustomFieldPrototype get() = prototype
}

val issueAssignee = PredefinedField("Assignee")

val issueFixVersions = PredefinedField("Fix versions")
