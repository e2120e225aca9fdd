/*
 * Carries an issue id, its message texts and the author's entity id.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.EntityId

data class MessageDTO(
    override val issue:  EntityId,
    val messages: List<String>,
    val author: EntityId
) : IssueContainingDTO
