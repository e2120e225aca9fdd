// Stand-in for the entity DSL's access to the current thread's session of a store, in function form.
package kotlinx.dnq

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession

fun TransientEntityStore.getSession(): TransientStoreSession = session
