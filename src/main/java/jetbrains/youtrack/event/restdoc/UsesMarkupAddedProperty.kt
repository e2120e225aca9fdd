/*
 * Property reference reading UsesMarkupActivityItem.added, a boxed Boolean per its descriptor; get
 * casts the receiver before reading, so mismatched receivers throw.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object UsesMarkupAddedProperty : PropertyReference1Impl(UsesMarkupActivityItem::class.java, "added", "getAdded()Ljava/lang/Boolean;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UsesMarkupActivityItem).added
    }
}
