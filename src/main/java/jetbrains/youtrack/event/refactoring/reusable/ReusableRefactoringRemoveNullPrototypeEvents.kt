/*
 * First collects the memberName keys of all existing CustomFieldPrototype entities in one
 * transaction. A second transaction then scans ImportedPersistentEvent and PersistentEvent
 * entities whose memberName has the custom field prefix. Any event whose memberName matches none
 * of those keys is deleted. Each entity type gets one log line with its removed and scanned
 * counts, and doApply always returns true.
 */
package jetbrains.youtrack.event.refactoring.reusable

import jetbrains.exodus.entitystore.StoreTransaction
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.transactional
import mu.KLogging
import org.springframework.stereotype.Component

/**
 * Removes custom field event records whose `memberName` refers to a prototype that no longer exists.
 */
@Component
class ReusableRefactoringRemoveNullPrototypeEvents : ReusableEventRefactoring() {
    override val optionKey = "jetbrains.youtrack.event.refactoring.removeNullPrototypeEvents"

    companion object : KLogging() {
        const val MEMBER_NAME_PROPERTY = "memberName"
    }

    init {
        ordinal = 300
    }

    override fun doApply(): Boolean {
        // Keys are the memberName prefix plus the prototype's id string, so the set lookup
        // compares whole memberName values.
        val existingPrototypeIds = transactional { txn ->
            txn.getAll("CustomFieldPrototype").mapTo(HashSet<String>()) { "__CUSTOM_FIELD__" + it.toIdString() }
        }
        persistentEntityStore.executeInTransaction { txn ->
            deleteNullPrototypeEvents(txn, existingPrototypeIds, "ImportedPersistentEvent")
            deleteNullPrototypeEvents(txn, existingPrototypeIds, "PersistentEvent")
        }
        return true
    }

    private fun deleteNullPrototypeEvents(txn: StoreTransaction, existingPrototypeIds: Set<String>, entityType: String) {
        var totalEventCount = 0
        var expiredEventCount = 0
        // Only memberName values carrying the custom field prefix are scanned, so events on other
        // members are left untouched.
        txn.findStartingWith(entityType, MEMBER_NAME_PROPERTY, "__CUSTOM_FIELD__").forEach { entity ->
            val prototypeId = entity.getProperty(MEMBER_NAME_PROPERTY)
            if (!existingPrototypeIds.contains(prototypeId)) {
                entity.delete()
                expiredEventCount++
            }
            // Counts every scanned event, kept or deleted, giving the denominator of the log line.
            totalEventCount++
        }
        logger.info { "Removed $expiredEventCount null prototype ${entityType}s out of $totalEventCount custom field ${entityType}s" }
    }
}
