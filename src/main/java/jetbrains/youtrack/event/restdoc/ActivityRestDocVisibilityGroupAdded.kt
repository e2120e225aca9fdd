/*
 * Exposes VisibilityGroupActivityItem.added as a property reference, giving its name and the JVM
 * signature of its List getter.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityGroupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityGroupAdded : PropertyReference1Impl(
    VisibilityGroupActivityItem::class.java, "added", "getAdded()Ljava/util/List;", 0
) {
    override fun get(receiver: Any?): Any? {
        // Casts the receiver first, so a receiver of another type throws ClassCastException.
        return (receiver as VisibilityGroupActivityItem).added
    }
}
