// Stand-in for the entity DSL's access to the current thread's session of a store.
package kotlinx.dnq

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession

val TransientEntityStore.session: TransientStoreSession
    get() = threadSession ?: throw IllegalStateException("No transaction in the current thread")
