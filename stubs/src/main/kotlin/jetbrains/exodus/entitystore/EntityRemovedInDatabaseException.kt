// Stand-in for the host database's error for an entity that no longer exists.
package jetbrains.exodus.entitystore

class EntityRemovedInDatabaseException(type: String, id: EntityId) : RuntimeException("$type entity with id $id was removed")
