/*
 * Abstract REST entity for an activity's origin; subclasses supply the author, timestamp and
 * integration.
 */
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity

abstract class ActivityOrigin : Entity() {
    abstract val author: User?

    abstract val timestamp: Long?

    abstract val integration: Integration?

    override fun isAccessible(): Boolean {
        return true
    }
}
