/*
 * Property reference that reads removed from a SingleValueActivityItem, typed Object in its getter
 * signature; get throws if the receiver is null or of another type.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object SingleValueRemovedProperty : PropertyReference1Impl(SingleValueActivityItem::class.java, "removed", "getRemoved()Ljava/lang/Object;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SingleValueActivityItem<*>).removed
}
