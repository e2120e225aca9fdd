/*
 * Property reference that reads id, declared as a String getter, from a SimpleValueActivityItem;
 * get throws unless the receiver is of that type.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.SimpleValueActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object SimpleValueIdProperty : PropertyReference1Impl(SimpleValueActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SimpleValueActivityItem<*>).id
}
