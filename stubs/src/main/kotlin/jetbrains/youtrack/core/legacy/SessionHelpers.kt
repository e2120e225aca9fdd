// Stand-in for the host's older session helpers: flushing the thread's session and the provider of the query cancelling policy.
package jetbrains.youtrack.core.legacy

import jetbrains.exodus.query.QueryCancellingPolicy
import jetbrains.youtrack.core.TransientStoreContainer

/** Hands the changes of the thread's session made so far to the listeners; nothing without a session. */
fun flush() {
    TransientStoreContainer.store.threadSession?.flush()
}

interface QueryCancellingPolicyProvider {
    val queryCancellingPolicy: QueryCancellingPolicy?
}

/** Queries are never cancelled here, so the provider gives no policy. */
val queryCancellingPolicyProvider: QueryCancellingPolicyProvider? = object : QueryCancellingPolicyProvider {
    override val queryCancellingPolicy: QueryCancellingPolicy? get() = null
}
