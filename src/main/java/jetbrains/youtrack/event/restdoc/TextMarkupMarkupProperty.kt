/*
 * Property reference that reads markup from a TextMarkupActivityItem through getMarkup; get throws
 * unless its receiver is a non-null item of that type.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object TextMarkupMarkupProperty : PropertyReference1Impl(TextMarkupActivityItem::class.java, "markup", "getMarkup()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as TextMarkupActivityItem).markup
}
