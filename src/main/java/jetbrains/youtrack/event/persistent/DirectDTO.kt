/*
 * Data carrier that pairs an issue id with an optional transaction, a subtasks-only flag, and the
 * issue's previous project, groups and users, any of which may be null.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.persistent.ITransactionDto
import jetbrains.exodus.entitystore.EntityId

data class DirectDTO(
    override val issue: EntityId,
    val transactionDto: ITransactionDto?,
    val subtasksOnly: Boolean,
    val oldProject: EntityId?,
    val oldGroups: Iterable<EntityId>?,
    val oldUsers: Iterable<EntityId>?
) : IssueContainingDTO
