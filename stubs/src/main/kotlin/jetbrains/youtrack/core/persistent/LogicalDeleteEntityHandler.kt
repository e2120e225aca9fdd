// Stand-in for the host's hooks of the logical deletion of entities of one type: marking deleted (before and after workflows) and restoring.
package jetbrains.youtrack.core.persistent

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

interface LogicalDeleteEntityHandler<T : XdEntity> {
    val entityType: XdEntityType<T>

    fun markDeleted(entity: XdEntity)

    fun markDeletedAfterWorkflow(entity: XdEntity)

    fun restore(entity: XdEntity)
}
