/*
 * Property reference reading UsesMarkupActivityItem.removed, a boxed Boolean by its descriptor;
 * get casts the Any? receiver, so other types throw.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object UsesMarkupRemovedProperty : PropertyReference1Impl(UsesMarkupActivityItem::class.java, "removed", "getRemoved()Ljava/lang/Boolean;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UsesMarkupActivityItem).removed
    }
}
