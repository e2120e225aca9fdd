// Stand-in for the host's user entity: only the members this module calls.
package jetbrains.youtrack.core.persistent.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

open class XdUser(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUser>("User", TransientStoreContainer) {
        /** The user of anonymous access, created on first use. */
        val guest: XdUser
            get() = entityStore.transactional { all().entityIterable.map { wrap(it) }.firstOrNull { it.login == "guest" } ?: new { login = "guest" } }
    }

    var login by xdRequiredStringProp()
    var fullName by xdStringProp()
    var isAdmin by xdBooleanProp()
    val groups by xdLink0_N(XdUserGroup)

    /** The full name, or the login when the user has none. */
    val visibleName: String get() = fullName?.takeIf { it.isNotBlank() } ?: login

    /** "Full Name (login)", or the login alone when the user has no full name. */
    val visibleNameWithLogin: String get() = fullName?.takeIf { it.isNotBlank() }?.let { "$it ($login)" } ?: login

    /** The user's general settings: locale and time zone. */
    val generalProfile: jetbrains.charisma.service.GeneralUserProfile get() = jetbrains.charisma.service.userProfileService.getGeneralUserProfile(this)
}

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup", TransientStoreContainer)

    var name by xdRequiredStringProp()
}
