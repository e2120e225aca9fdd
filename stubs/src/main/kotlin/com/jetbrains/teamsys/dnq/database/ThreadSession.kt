// Stand-in for the host's access to the thread's session.
package com.jetbrains.teamsys.dnq.database

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession

/** The session of the current thread; throws when the thread has none. */
val TransientEntityStore.threadSessionOrThrow: TransientStoreSession
    get() = threadSession ?: throw IllegalStateException("No transaction in thread ${Thread.currentThread().name}")
