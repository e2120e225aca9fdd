/*
 * Property reference reading UsesMarkupActivityItem.markup, a String per its getter descriptor;
 * get casts the receiver, so a mismatched or null receiver throws.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object UsesMarkupMarkupProperty : PropertyReference1Impl(UsesMarkupActivityItem::class.java, "markup", "getMarkup()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as UsesMarkupActivityItem).markup
    }
}
