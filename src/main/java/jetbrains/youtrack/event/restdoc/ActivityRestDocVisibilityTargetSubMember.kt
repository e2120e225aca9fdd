/*
 * Property reference to targetSubMember on the generic VisibilityActivityItem, built from the
 * owner class, name and getter signature.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityTargetSubMember : PropertyReference1Impl(
    VisibilityActivityItem::class.java, "targetSubMember", "getTargetSubMember()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        // The star projection allows a cast to the generic type whatever its type argument; other
        // types throw ClassCastException.
        return (receiver as VisibilityActivityItem<*>).targetSubMember
    }
}
