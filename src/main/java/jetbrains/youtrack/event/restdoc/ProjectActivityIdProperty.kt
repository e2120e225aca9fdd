/*
 * Property reference to ProjectActivityItem.id, a String per the getter descriptor; get casts its
 * Any? receiver, so a receiver of another type throws ClassCastException.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ProjectActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object ProjectActivityIdProperty : PropertyReference1Impl(ProjectActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectActivityItem).id
    }
}
