// Stand-in for the host's registry of entity listeners, told of the entities of a type added, updated or removed in a transaction.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity

interface IEventsMultiplexer {
    fun addListener(entityType: String, listener: IEntityListener<Entity>)
}
