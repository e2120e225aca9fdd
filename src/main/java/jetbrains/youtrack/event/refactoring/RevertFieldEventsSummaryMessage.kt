/*
 * Builds the summary message for a history revert on demand, naming the fields, the projects and
 * the snapshot file's absolute path.
 */
package jetbrains.youtrack.event.refactoring

import java.io.File
import jetbrains.youtrack.event.refactoring.reusable.ReusableRefactoringRemoveCustomFieldEvents

class RevertFieldEventsSummaryMessage internal constructor(_file: File, _events: ReusableRefactoringRemoveCustomFieldEvents, _t1: Long, _projects: List<Any?>, _fieldNames: String, _removedEvents: MutableList<Any?>, _projectNames: String) : () -> String {
    private val file = _file
    private val events = _events
    private val t1 = _t1
    private val projects = _projects
    private val fieldNames = _fieldNames
    private val removedEvents = _removedEvents
    private val projectNames = _projectNames


    /**
     * The field and project names are inserted between brackets exactly as passed, so their
     * separators come from the caller.
     */
    operator override fun invoke(): String {
        return "History reverted for the fields [" + fieldNames + "] in project [" + projectNames + "], snapshot downloaded from the file: " + file.absolutePath
    }
}
