// Stand-in for the host's custom field security: the project fields whose values a user may access.
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.isEmpty

class CustomFieldsSecurity {
    /** A field whose readers are empty is open to everyone; otherwise only its readers and admins may read it. */
    fun getPermittedProjectCustomFieldSet(user: XdUser, access: Security.CustomFieldsAccess): Set<XdProjectCustomField> =
        XdProjectCustomField.all().asSequence()
            .filter { user.isAdmin || it.readers.isEmpty || it.readers.contains(user) }
            .toSet()
}

val customFieldsSecurity = CustomFieldsSecurity()
