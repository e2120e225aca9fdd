// Stand-in for the host's project time tracking settings: the field a project records spent time in (link "spentTimeField").
package jetbrains.charisma.timeTracking

import jetbrains.exodus.entitystore.Entity

class TimeTrackingProvider {
    fun isTimeTrackingSpentTime(project: Entity, prototype: Entity): Boolean = project.getLink("spentTimeField") == prototype
}

val timeTrackingProvider = TimeTrackingProvider()
