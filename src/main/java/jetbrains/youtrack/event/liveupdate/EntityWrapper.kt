/*
 * Orders wrapped transient entities first by the location of their persistent store and then by
 * the entity's own ordering, so entities from the same store sort next to each other.
 */
package jetbrains.youtrack.event.liveupdate

import jetbrains.exodus.database.TransientEntity

data class EntityWrapper(val entity: TransientEntity) : Comparable<EntityWrapper> {
    override fun compareTo(other: EntityWrapper): Int {
        val location = entity.store.persistentStore.location
        val otherLocation = other.entity.store.persistentStore.location
        if (location != otherLocation) {
            return location.compareTo(otherLocation)
        } else {
            return entity.compareTo(other.entity)
        }
    }
}
