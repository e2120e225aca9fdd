// Stand-in for the host's transaction helper: runs the block in the thread's session, or in a new one committed after it.
package jetbrains.youtrack.core.legacy

import jetbrains.youtrack.core.TransientStoreContainer

fun <T> transactional(block: () -> T): T = TransientStoreContainer.store.transactional { block() }
