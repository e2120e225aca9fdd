/*
 * Reports a change of an issue's project as a single association titled "Project", showing a
 * project by its name or null when absent.
 */
package jetbrains.youtrack.event.adapter

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.persistent.XdProject

class ProjectEventAdapter(event: Event) : SingleAssociationEventAdapter<XdProject>(event, XdProject) {

    override val name: String get() = TITLE

    override fun getValuePresentation(value: XdProject?): String? = value?.name

    companion object {
        private val TITLE = "Project"
    }
}
