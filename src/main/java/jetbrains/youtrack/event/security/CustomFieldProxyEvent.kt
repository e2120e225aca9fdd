/*
 * Decides whether a custom-field change is visible by resolving the project's copy of the changed
 * field once, at construction, and then checking read access on the event's issue for the current
 * user.
 */
package jetbrains.youtrack.event.security

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

class CustomFieldProxyEvent(event: Event, category: EventCategory) : DefaultProxyEvent(event, category) {
    internal val projectField: XdProjectCustomField?

    init {
        val prototype = XdAbstractCustomFieldPrototype.findPrototypeById(event.memberName)
        // Null when the lookup gives nothing or a prototype that is not an XdCustomFieldPrototype,
        // or when the project has no such field.
        projectField = (prototype as? XdCustomFieldPrototype)?.getProjectCustomField(event.project)
    }

    override val isVisible: Boolean get() {
        val currentUser = loggedInUser
        return projectField?.isAccessibleInIssueIgnoreCondition(Operation.READ, event.container.toXd<XdIssue>(), currentUser)
                ?: security.hasPermission(currentUser, Permission.UPDATE_PROJECT, event.project)
    }
}
