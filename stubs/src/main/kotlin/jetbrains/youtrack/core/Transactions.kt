// Stand-in for the host's transaction helpers over the store that the example host boots.
package jetbrains.youtrack.core

import jetbrains.exodus.database.TransientStoreSession

/** Runs the block in the thread's transaction, or in a new one committed after it. */
fun <T> transactional(block: (TransientStoreSession) -> T): T = TransientStoreContainer.store.transactional(block)

fun flush() = TransientStoreContainer.store.threadSession!!.flush()

fun revert() = TransientStoreContainer.store.threadSession!!.revert()
