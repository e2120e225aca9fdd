/*
 * Describes VisibilityGroupActivityItem.id as a property reference built from its owner class,
 * name and String getter signature.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityGroupId : PropertyReference1Impl(
    VisibilityGroupActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        // The cast fails with ClassCastException for any receiver of another type.
        return (receiver as VisibilityGroupActivityItem).id
    }
}
