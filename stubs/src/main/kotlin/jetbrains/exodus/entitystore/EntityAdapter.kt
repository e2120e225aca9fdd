// Stand-in for the host's entity listener with empty callbacks.
package jetbrains.exodus.entitystore

import jetbrains.exodus.database.IEntityListener

open class EntityAdapter<T> : IEntityListener<T>
