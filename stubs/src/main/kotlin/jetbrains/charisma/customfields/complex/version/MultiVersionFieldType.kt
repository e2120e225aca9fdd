// Stand-in for the host's field type of fields with several versions as the value.
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.persistence.CustomFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity

class MultiVersionFieldType : CustomFieldType() {
    override val isMultiValue: Boolean get() = true

    /** Adds the version to the issue's values of the field; a version already there stays once. */
    fun addValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: XdEntity) {
        issue.entity.addLink(prototype.id, value.entity)
    }
}

val multiVersionFieldType = MultiVersionFieldType()
