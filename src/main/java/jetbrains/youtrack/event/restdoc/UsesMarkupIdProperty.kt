/*
 * Property reference to UsesMarkupActivityItem.id, a String by its getter descriptor; get casts
 * the Any? receiver and throws on any other type.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object UsesMarkupIdProperty : PropertyReference1Impl(UsesMarkupActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UsesMarkupActivityItem).id
    }
}
