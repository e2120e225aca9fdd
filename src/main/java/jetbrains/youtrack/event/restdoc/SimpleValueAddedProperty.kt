/*
 * Property reference that reads added from a SimpleValueActivityItem; get casts its receiver, so a
 * null or differently typed receiver throws.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.SimpleValueActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

object SimpleValueAddedProperty : PropertyReference1Impl(SimpleValueActivityItem::class.java, "added", "getAdded()Ljava/lang/Object;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SimpleValueActivityItem<*>).added
}
