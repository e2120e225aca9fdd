/*
 * Assigns each custom-field event of an issue the project it belonged to when it was recorded. The
 * issue's "project" change events are first folded into a timestamp-keyed map of old and new
 * projects. Each custom-field event is then matched against that map by its timestamp.
 */
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.customfields.persistence.getFields
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.startsWith
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd

/**
 * The reversed custom-field events are copied with toList before any project is written, so the
 * loop updates a fixed list.
 */
fun recordProjectToFieldEvents(xdIssue: XdIssue) {
    val currentProject = xdIssue.project
    val projectChanges = getProjectChanges(xdIssue)
    xdIssue.getEventsReversed(XdAbstractEvent::memberName startsWith "__CUSTOM_FIELD__").toList().forEach {
        it.project = findProject(it, currentProject, projectChanges)
    }
}

private fun findProject(
    event: XdAbstractEvent,
    currentProject: XdProject?,
    projectChanges: LinkedHashMap<Long, Pair<XdProject?, XdProject?>>
): XdProject? {

    // With no recorded project moves, every field event belongs to the issue's current project.
    if (projectChanges.isEmpty()) {
        return currentProject
    }

    val timestamp = event.timestamp
    // Only moves at or after the event matter; with moves at 100 (A to B) and 200 (B to C), an
    // event at 150 keeps only the 200 entry and gets B, while an event at 250 keeps none and falls
    // back to the current project. When several entries qualify, the last one in the map's
    // insertion order is used.
    val change = projectChanges.filterKeys { it >= timestamp }.entries.lastOrNull() ?: return currentProject
    val oldProject = change.value.first
    val newProject = change.value.second

    // An event with the same timestamp as the move is resolved by field ownership; a strictly
    // later move means the event happened in the old project.
    return if (change.key?.let { timestamp == it } == true) {
        val linkName = event.memberName
        when {
            // the field stays with the old project unless the new project has it too
            (oldProject != null && newProject != null) -> if (newProject.getFields().asSequence().any { it.prototype.id == linkName }) {
                newProject
            } else {
                oldProject
            }
            else -> newProject
        }
    } else {
        oldProject
    }

}


/**
 * Each "project" event maps to a pair of the removed (old) and added (new) project, either of
 * which is null when its link is absent. A repeated timestamp replaces the earlier pair but keeps
 * that key's original position in the LinkedHashMap.
 */
private fun getProjectChanges(issue: XdIssue): LinkedHashMap<Long, Pair<XdProject?, XdProject?>> {
    val issueLinkToProject = "project"
    val linkToAddedProject = XdAbstractEvent.linkToAddedValues(issueLinkToProject)
    val linkToRemovedProject = XdAbstractEvent.linkToRemovedValues(issueLinkToProject)
    return issue.getEventsReversed(XdAbstractEvent::memberName eq issueLinkToProject).asSequence().fold(
        LinkedHashMap<Long, Pair<XdProject?, XdProject?>>()
    ) { dest, event ->
        val oldProject = event.entity.getLink(linkToRemovedProject)?.toXd<XdProject>()
        val newProject = event.entity.getLink(linkToAddedProject)?.toXd<XdProject>()
        dest[event.timestamp] = oldProject to newProject
        dest
    }
}
