/*
 * Builds the export message on demand, giving the number of removed events and the target file's
 * absolute path.
 */
package jetbrains.youtrack.event.refactoring

import java.io.File
import jetbrains.youtrack.event.refactoring.reusable.ReusableRefactoringRemoveCustomFieldEvents

class RevertFieldEventsExportMessage internal constructor(_file: File, _events: ReusableRefactoringRemoveCustomFieldEvents, _removedEvents: MutableList<Any?>) : () -> String {
    private val file = _file
    private val events = _events
    private val removedEvents = _removedEvents


    /**
     * The size is read at call time, so events added to the shared list after construction are
     * counted.
     */
    operator override fun invoke(): String {
        return "Exported " + removedEvents.size + " removed events data to the file: " + file.absolutePath
    }
}
