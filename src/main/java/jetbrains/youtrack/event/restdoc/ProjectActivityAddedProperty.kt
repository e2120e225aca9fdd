/*
 * Property reference reading ProjectActivityItem.added, an IssueKey per its descriptor; get casts
 * the receiver first, so a receiver of any other type raises ClassCastException before the read.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ProjectActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object ProjectActivityAddedProperty : PropertyReference1Impl(ProjectActivityItem::class.java, "added", "getAdded()Ljetbrains/youtrack/event/gaprest/impl/IssueKey;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectActivityItem).added
    }
}
