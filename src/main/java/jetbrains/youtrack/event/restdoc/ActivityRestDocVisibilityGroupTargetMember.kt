/*
 * Presents VisibilityGroupActivityItem.targetMember as a property reference built from the owner
 * class, property name and String getter signature.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityGroupTargetMember : PropertyReference1Impl(
    VisibilityGroupActivityItem::class.java, "targetMember", "getTargetMember()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        // Casting first means a receiver of any other type throws ClassCastException.
        return (receiver as VisibilityGroupActivityItem).targetMember
    }
}
