/*
 * Minimal entity for a removed item, keeping only its id, author and creation time.
 */
package jetbrains.youtrack.event.issue

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity

open class EntityRemovedTarget(override val id: String = "",
                          val author: User? = null,
                          val created: Long = 0) : Entity() {
    override fun isAccessible(): Boolean = true
}
