/*
 * Property reference to the removed list of a MultiValueActivityItem with any type argument. Its
 * get casts the receiver, so a null or foreign receiver fails.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object MultiValueActivityItemRemovedAccessor : PropertyReference1Impl(MultiValueActivityItem::class.java, "removed", "getRemoved()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MultiValueActivityItem<*>).removed
}
