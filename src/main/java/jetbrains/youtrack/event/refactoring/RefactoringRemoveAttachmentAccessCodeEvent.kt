/*
 * Deletes every stored event whose member name equals the "accessCode" constant, working through
 * the matches in batches, and then marks this refactoring as applied.
 */
package jetbrains.youtrack.event.refactoring

import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.filter
import mu.KLogging

class RefactoringRemoveAttachmentAccessCodeEvent : XdRefactoring() {
    override fun apply(meta: XdApplicationMetaData) {
        XdAbstractEvent.filter { it.memberName eq TARGET_PROPERTY_NAME }.processInBatchesReducingSequence("Cleanup attachments access code events: %d events removed") { event ->
            event.delete()
        }

        // This is reached only after the batch loop returns without throwing, so a failed deletion
        // leaves the refactoring unmarked.
        markApplied()
    }

    companion object : KLogging() {
        private const val TARGET_PROPERTY_NAME = "accessCode"
    }
}
