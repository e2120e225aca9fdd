// Stand-in for the host REST layer's access to the current session of a store.
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession

/** The session of the current thread; throws when the thread has none. */
val TransientEntityStore.session: TransientStoreSession get() = threadSessionOrThrow
