/*
 * Pairs a target entity id with the context data entries that belong to it.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.context.ContextData
import jetbrains.exodus.entitystore.EntityId

data class ContextDataDTO(val target: EntityId, val data: List<ContextData>) {
}
