/*
 * Represents VisibilityUserActivityItem.id as a property reference, naming its String getter's JVM
 * signature.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.VisibilityUserActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object ActivityRestDocVisibilityUserId : PropertyReference1Impl(
    VisibilityUserActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        // Receivers of another type make this cast throw ClassCastException.
        return (receiver as VisibilityUserActivityItem).id
    }
}
