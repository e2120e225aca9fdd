/*
 * Property reference that reads added, a String according to its getter signature, from a
 * TextMarkupActivityItem; get throws on a null or differently typed receiver.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object TextMarkupAddedProperty : PropertyReference1Impl(TextMarkupActivityItem::class.java, "added", "getAdded()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as TextMarkupActivityItem).added
}
