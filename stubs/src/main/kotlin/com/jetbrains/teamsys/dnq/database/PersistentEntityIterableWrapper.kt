// Stand-in for the host's session wrapper around a store-level entity iterable; source is the wrapped iterable.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase

class PersistentEntityIterableWrapper(wrapped: EntityIterable) : EntityIterableBase({ wrapped }) {
    override val source: EntityIterableBase = wrapped as? EntityIterableBase ?: EntityIterableBase { wrapped }
}
