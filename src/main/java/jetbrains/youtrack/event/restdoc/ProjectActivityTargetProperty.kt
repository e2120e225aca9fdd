/*
 * Property reference reading ProjectActivityItem.target, declared as a gap Entity by its
 * descriptor; get casts the receiver, so other types throw ClassCastException.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.ProjectActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object ProjectActivityTargetProperty : PropertyReference1Impl(ProjectActivityItem::class.java, "target", "getTarget()Ljetbrains/gap/resource/Entity;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectActivityItem).target
    }
}
