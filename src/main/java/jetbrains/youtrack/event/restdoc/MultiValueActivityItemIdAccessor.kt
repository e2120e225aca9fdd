/*
 * Property reference to the id of a MultiValueActivityItem with any type argument. Its get fails
 * on a null or foreign receiver.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object MultiValueActivityItemIdAccessor : PropertyReference1Impl(MultiValueActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MultiValueActivityItem<*>).id
}
