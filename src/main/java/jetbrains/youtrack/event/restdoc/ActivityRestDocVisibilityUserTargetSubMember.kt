/*
 * Exposes VisibilityUserActivityItem.targetSubMember as a property reference built from the owner
 * class, name and String getter signature.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityUserTargetSubMember : PropertyReference1Impl(
    VisibilityUserActivityItem::class.java, "targetSubMember", "getTargetSubMember()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        // Any receiver other than a VisibilityUserActivityItem makes this cast throw
        // ClassCastException.
        return (receiver as VisibilityUserActivityItem).targetSubMember
    }
}
