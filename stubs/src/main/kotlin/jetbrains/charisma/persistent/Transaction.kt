// Stand-in for the host's REST view of the transaction that changed an issue.
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

class Transaction(dto: ITransactionDto) : Entity() {
    /** The id of the event the transaction stored, when the descriptor names one. */
    override val id: String? = (dto as? EntityBasedTransactionDto)?.event?.toIdString()
}
