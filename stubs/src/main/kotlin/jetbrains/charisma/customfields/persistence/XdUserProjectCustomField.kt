// Stand-in for the host's user-typed project custom field and the system user that custom fields act as.
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdUserBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.firstOrNull

/** A project field whose values are users of its bundle. */
class XdUserProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    companion object : XdNaturalEntityType<XdUserProjectCustomField>("UserProjectCustomField", TransientStoreContainer)

    override val bundle: XdUserBundle get() = super.bundle as? XdUserBundle ?: throw IllegalStateException("Field $this has no user bundle")
}

/** The system user on whose behalf custom fields change values; as a server principal it has every permission. */
class XdCustomFieldsUser(entity: Entity) : XdUser(entity) {
    companion object : XdNaturalEntityType<XdCustomFieldsUser>("CustomFieldsUser", TransientStoreContainer) {
        fun get(): XdCustomFieldsUser = entityStore.transactional { all().firstOrNull() ?: new { login = "<custom fields>"; isAdmin = true } }
    }
}
