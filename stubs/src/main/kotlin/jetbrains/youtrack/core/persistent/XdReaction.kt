// Stand-in for the host's reaction entity: one user's reaction (e.g. "thumbs-up") to a comment.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdReaction(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdReaction>("Reaction", TransientStoreContainer)

    var reaction by xdRequiredStringProp()
    var author by xdLink1(XdUser)
}
