package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ProjectActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

/**
 * The getter signature declares IssueKey, so removed holds the previous project.
 */
internal object ProjectActivityRemovedProperty : PropertyReference1Impl(ProjectActivityItem::class.java, "removed", "getRemoved()Ljetbrains/youtrack/event/gaprest/impl/IssueKey;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectActivityItem).removed
    }
}
