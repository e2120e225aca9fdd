/*
 * Wraps VisibilityGroupActivityItem.removed as a property reference, naming its List getter's JVM
 * signature.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityGroupRemoved : PropertyReference1Impl(
    VisibilityGroupActivityItem::class.java, "removed", "getRemoved()Ljava/util/List;", 0
) {
    override fun get(receiver: Any?): Any? {
        // The receiver must be a VisibilityGroupActivityItem, or the cast throws
        // ClassCastException.
        return (receiver as VisibilityGroupActivityItem).removed
    }
}
