// Stand-in for the host's bundles of custom field values and their elements (enum values, states, versions, users).
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

/** An element of a bundle. */
open class XdField(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdField>("Field", TransientStoreContainer)

    var name by xdRequiredStringProp()
}

/** The set of values a field may take in a project. */
open class XdBundle(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBundle>("Bundle", TransientStoreContainer)

    val children by xdLink0_N(XdField)
}

/** A bundle of versions. */
class XdProjectVersionsBundle(entity: Entity) : XdBundle(entity) {
    companion object : XdNaturalEntityType<XdProjectVersionsBundle>("ProjectVersionsBundle", TransientStoreContainer)
}

/** A bundle of users. */
class XdUserBundle(entity: Entity) : XdBundle(entity) {
    companion object : XdNaturalEntityType<XdUserBundle>("UserBundle", TransientStoreContainer)

    val allUsers by xdLink0_N(XdUser, dbPropertyName = "users")
}
