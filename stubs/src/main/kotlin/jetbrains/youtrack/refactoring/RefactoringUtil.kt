// Stand-in for the host's batch helpers of data refactorings.
package jetbrains.youtrack.refactoring

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import mu.KotlinLogging

private val logger = KotlinLogging.logger("jetbrains.youtrack.refactoring.RefactoringUtil")

private const val DEFAULT_BATCH_SIZE = 100

/** Logs a progress message; the message's format arguments are the given values, extra ones are ignored. */
private fun logProgress(message: String, vararg args: Any?) {
    logger.info {
        try {
            String.format(message, *args)
        } catch (e: java.util.IllegalFormatException) {
            "$message ${args.toList()}"
        }
    }
}

/**
 * Processes the query's entities in batches, each in a transaction (the thread's own, flushed per
 * batch, when one is open), until the query, which the processor shrinks, is empty. An entity the
 * processor leaves in the query is not taken again. The message gets the count processed so far.
 */
fun <T : XdEntity> XdQuery<T>.processInBatchesReducingSequence(message: String? = null, batchSize: Int = DEFAULT_BATCH_SIZE, processor: (T) -> Unit) {
    val seen = HashSet<EntityId>()
    var processed = 0
    while (true) {
        val batch = entityType.entityStore.transactional { session ->
            asSequence().filter { it.entityId !in seen }.take(batchSize).toList()
                .onEach { seen += it.entityId; processor(it) }
                .also { session.flush() }
        }
        if (batch.isEmpty()) return
        processed += batch.size
        message?.let { logProgress(it, processed) }
    }
}

/**
 * Applies the action to each item, batchSize items per transaction (the thread's own, flushed per
 * batch, when one is open). The message gets the count processed so far.
 */
fun <T> processInBatches(items: List<T>, message: String, batchSize: Int = DEFAULT_BATCH_SIZE, action: (T) -> Unit) {
    var processed = 0
    for (batch in items.chunked(batchSize)) {
        TransientStoreContainer.store.transactional { session ->
            batch.forEach(action)
            session.flush()
        }
        processed += batch.size
        logProgress(message, processed)
    }
}

/** The query is read once, in its own transaction, and its entities are then processed in batches. */
fun <T : XdEntity> processInBatches(query: XdQuery<T>, message: String, batchSize: Int = DEFAULT_BATCH_SIZE, action: (T) -> Unit) =
    processInBatches(TransientStoreContainer.store.transactional { query.toList() }, message, batchSize, action)

@JvmName("processListInBatches")
fun <T> List<T>.processInBatches(message: String, batchSize: Int = DEFAULT_BATCH_SIZE, action: (T) -> Unit) =
    processInBatches(this, message, batchSize, action)

@JvmName("processQueryInBatches")
fun <T : XdEntity> XdQuery<T>.processInBatches(message: String, batchSize: Int = DEFAULT_BATCH_SIZE, applyBatch: (T) -> Unit) =
    processInBatches(this, message, batchSize, applyBatch)

/**
 * Changes the entity as a data refactoring: the block runs in the thread's transaction, or in a new
 * one committed after it.
 */
fun <T : XdEntity> T.refactor(block: T.() -> Unit) {
    TransientStoreContainer.store.transactional { block() }
}

@JvmName("refactorEntity")
fun <T : XdEntity> refactor(entity: T, block: T.() -> Unit) = entity.refactor(block)

object RefactoringUtil {
    /**
     * Calls the unit with unitSize, each time in a transaction (the thread's own, flushed per unit,
     * when one is open), until it returns 0, the count it processed. The message gets the count so
     * far, the speed in elements per second and the estimated finish time (when total is known,
     * i.e. not negative).
     */
    fun doUnitTransactionalNew(message: String, total: Int, unit: (Int) -> Int, actionName: String, unitSize: Int) {
        val start = System.currentTimeMillis()
        var processed = 0
        while (true) {
            val count = TransientStoreContainer.store.transactional { session -> unit(unitSize).also { session.flush() } }
            if (count <= 0) break
            processed += count
            val seconds = (System.currentTimeMillis() - start).coerceAtLeast(1) / 1000.0
            val speed = processed / seconds
            val finish = if (total >= 0 && speed > 0) java.util.Date(start + ((total / speed) * 1000).toLong()) else "unknown"
            logProgress(message, processed, speed, finish)
        }
        logger.info { "$actionName: $processed elements processed" }
    }
}
