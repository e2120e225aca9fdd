// Stand-in for the entity DSL's access to the current thread's session of a store.
package kotlinx.dnq

import com.jetbrains.teamsys.dnq.database.threadSessionOrThrow
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession

val TransientEntityStore.session: TransientStoreSession get() = threadSessionOrThrow

/** The function form of [session]. */
@JvmName("sessionOf")
fun TransientEntityStore.getSession(): TransientStoreSession = session
