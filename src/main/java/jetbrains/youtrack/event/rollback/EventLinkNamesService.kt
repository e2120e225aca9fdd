package jetbrains.youtrack.event.rollback

import javax.annotation.PostConstruct

import jetbrains.charisma.main.periodicFor
import jetbrains.exodus.core.dataStructures.hash.LongLinkedHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.env.Bitmap
import jetbrains.exodus.env.BitmapIterator
import jetbrains.exodus.env.Environment
import jetbrains.exodus.env.StoreConfig
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.event.persistent.XdAbstractEvent

import org.springframework.stereotype.Component

// caches per event whether it links to no target except the container issue;
// new results are queued and periodically written to a bitmap (bit 0 holds the result)
@Component("eventLinkNamesService")
@LocalScoped
class EventLinkNamesService {
    private lateinit var store: PersistentEntityStoreImpl
    private lateinit var env: Environment
    private lateinit var bitmap: Bitmap

    /**
     * Pending results keyed by local event id in insertion order; a repeated put for the same id
     * overwrites, so each id is written once per batch.
     */
    private val bitQueue = LongLinkedHashMap<Boolean>()

    @PostConstruct
    fun init() {
        store = persistentEntityStore
        env = store.environment
        if (USE_BITMAP) {
            // The bitmap is opened once in its own transaction, and its name includes the store
            // name so each store gets its own cache.
            bitmap = env.computeInTransaction {
                env.openBitmap(
                    store.name + "#" + "eventLinkNamesServiceCache",
                    StoreConfig.WITHOUT_DUPLICATES_WITH_PREFIXING, it
                )
            }
            // Flushing is scheduled only when the bitmap is in use, because nothing is queued
            // otherwise.
            periodicFor(this, 5) { processQueue() }
        }
    }

    fun eventHasOnlyContainerTarget(event: Entity): Boolean {
        if (!USE_BITMAP) {
            return eventHasOnlyContainerTargetRaw(event)
        }
        val eventId = event.id.localId
        val txn = store.andCheckCurrentTransaction.environmentTransaction
        (bitmap.iterator(txn) as BitmapIterator).use {
            // Seek to the first set bit at or after eventId*2. For eventId 5, a set bit 11 means
            // true and 10 means false. A bit of 12 or more belongs to a later event and counts as
            // a miss.
            if (it.getSearchBit((eventId shl 1)) && it.hasNext()) {
                val bit = it.next()
                if ((bit shr 1) == eventId) {
                    return (bit.toInt() and 1) != 0
                }
            }
        }
        // On a miss the result is computed directly. Queued results are not in the bitmap yet, so
        // they are recomputed until processQueue writes them.
        val res = eventHasOnlyContainerTargetRaw(event)
        synchronized(bitQueue) {
            bitQueue.put(eventId, res)
        }
        return res
    }

    private fun processQueue() {
        // At most 1000 entries are copied and removed under the lock, so the write transaction
        // runs without holding bitQueue; the rest wait for later runs.
        val queue = ArrayList<Pair<Long, Boolean>>()
        synchronized(bitQueue) {
            for (entry in bitQueue.entries) {
                queue.add(entry.key to entry.value)
                if (queue.size == 1000) {
                    break
                }
            }
            queue.forEach { (key, _) -> bitQueue.remove(key) }
        }
        env.executeInTransaction { txn ->
            queue.forEach { (eventId, hasOnly) ->
                bitmap.set(txn, (eventId shl 1) + (if (hasOnly) 1 else 0), true)
            }
        }
    }

    /**
     * An event with no links, or only non-target links besides the issue target, yields true.
     */
    private fun eventHasOnlyContainerTargetRaw(it: Entity) =
        it.linkNames.none { linkName ->
            XdAbstractEvent.isLinkToTarget(linkName) && linkName != EventRollbackService.ISSUE_TARGET_LINK_NAME
        }

    companion object {
        /**
         * Boolean.getBoolean is true only when the system property equals "true", ignoring case,
         * so the bitmap cache is off by default.
         */
        private val USE_BITMAP = java.lang.Boolean.getBoolean("jetbrains.youtrack.event.rollback.useBitmapForLinkNames")
    }
}
