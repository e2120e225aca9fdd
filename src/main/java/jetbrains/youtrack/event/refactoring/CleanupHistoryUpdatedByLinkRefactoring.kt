/*
 * Clears the historyUpdatedBy link on every Issue entity that has one, inside a single
 * persistent-store transaction. The refactoring is marked applied from within that same
 * transaction callback, after the loop has finished. Any exception is logged as a warning and not
 * rethrown, so apply returns normally and the refactoring stays unmarked.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.exodus.entitystore.StoreTransactionalExecutable
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.queryCancellingPolicyProvider

import mu.KLogging

class CleanupHistoryUpdatedByLinkRefactoring : XdRefactoring() {

    /**
     * Returns false because apply opens its own persistent-store transaction below instead of
     * running in one supplied by the caller.
     */
    override fun requireTnx() = false

    companion object : KLogging()

    override fun apply(meta: XdApplicationMetaData) {
        try {
            persistentEntityStore.executeInTransaction(StoreTransactionalExecutable { txn ->
                txn.findWithLinks("Issue", "historyUpdatedBy").forEach {
                    it.setLink("historyUpdatedBy", null)
                }
                // markApplied is reached only when every link was cleared without an exception,
                // because it runs after the loop inside the same callback.
                DnqUtils.getTransientStore().transactional(queryCancellingPolicy = queryCancellingPolicyProvider?.queryCancellingPolicy) {
                    markApplied()
                }
            })
        } catch (e: Exception) {
            // The exception is swallowed here, so a failed run leaves the refactoring unmarked.
            logger.warn("'$name' refactoring failed", e)
        }
    }

}
