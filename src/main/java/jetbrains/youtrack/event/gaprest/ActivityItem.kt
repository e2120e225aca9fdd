/*
 * Describes one activity entry: who made a change, when, its type, the values removed and added,
 * the entity and member it targets, its field, its category, and an origin kept internal to REST.
 */
package jetbrains.youtrack.event.gaprest

import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.ActivityOrigin
import jetbrains.youtrack.gaprest.RestInternal

@RestPublic
abstract class ActivityItem : Activity() {
    abstract val author: User
    abstract val timestamp: Long
    abstract val type: String

    /**
     * Typed Any? so subclasses can narrow them, as the attachment and comment items do with lists.
     */
    abstract val removed: Any?
    abstract val added: Any?

    abstract val target: Entity?

    abstract val targetMember: String?
    abstract val field: FilterField?
    abstract val category: ActivityCategory
    @RestInternal
    abstract val origin: ActivityOrigin
}
