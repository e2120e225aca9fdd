// Stand-in for the host database's query iterable that keeps its query tree until it is instantiated into a store iterable.
package jetbrains.exodus.query

import com.jetbrains.teamsys.dnq.database.PersistentEntityIterableWrapper
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

class TreeKeepingEntityIterable(private val items: () -> Iterable<Entity>, private val storeOrder: () -> Iterable<Entity> = items) :
    EntityIterableBase(items) {
    /** The store-level iterable, wrapped for the session; a reversal of the query stays in the tree, so it comes in store order. */
    fun instantiate(): EntityIterable = PersistentEntityIterableWrapper(EntityIterableBase(storeOrder))
}
