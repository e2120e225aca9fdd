/*
 * Bundles an issue id with message strings and the author's id.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.exodus.entitystore.EntityId

internal data class IssueMessageDTO(override val issue: EntityId, val messages: List<String>, val author: EntityId) : IssueContainingDTO
