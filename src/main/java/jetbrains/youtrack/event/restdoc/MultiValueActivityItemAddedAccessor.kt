/*
 * Property reference to the added list of a MultiValueActivityItem with any type argument. Its get
 * casts the receiver, so a null or foreign receiver fails.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object MultiValueActivityItemAddedAccessor : PropertyReference1Impl(MultiValueActivityItem::class.java, "added", "getAdded()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MultiValueActivityItem<*>).added
}
