// Stand-in for the host's descriptor of the transaction that changed an issue, as live updates carry it.
package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity

interface ITransactionDto

/** The transaction that stored [event]. */
class EntityBasedTransactionDto(val event: Entity) : ITransactionDto
