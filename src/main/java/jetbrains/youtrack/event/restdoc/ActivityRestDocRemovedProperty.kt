/*
 * Delegates every KProperty1 member to ActivityItem::removed, an untyped nullable value.
 */
package jetbrains.youtrack.event.restdoc

import jetbrains.youtrack.event.gaprest.ActivityItem
import kotlin.reflect.KProperty1

internal object ActivityRestDocRemovedProperty : KProperty1<ActivityItem, Any?> by ActivityItem::removed
